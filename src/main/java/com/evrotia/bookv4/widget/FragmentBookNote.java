/*
 * Lists the saved notes of one book and lets the user pick one. Once the host activity exists, it
 * loads the notes for the "bookId" argument from NoteManager and gives each one a formatted time
 * string. A RecyclerView then shows each note's time, its original text and any remark. A tap
 * returns the chosen note to the host activity as result 1003 and closes it.
 */
package com.evrotia.bookv4.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.recycleview.CommonAdapter;
import com.evrotia.bookv4.recycleview.MultiItemTypeAdapter;
import com.evrotia.bookv4.recycleview.base.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;
import unnamed.BookNote;
import unnamed.NoteManager;
import unnamed.TimeUtils;
import unnamed.Analytics;

public class FragmentBookNote extends Fragment {

    private View mainView;
    private RecyclerView recyclerView;
    private CommonAdapter<BookNote> commonAdapter;
    /**
     * Shared with the adapter, so tap positions index the same notes that are shown.
     */
    private List<BookNote> list = new ArrayList<>();

    private Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("note");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("note");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that initView and the click listener can reach NoteManager and the host's
        // setResult.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_book_note, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView because it needs both the inflated mainView and
        // the attached activity.
        initView();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initView() {

        Bundle args = this.getArguments();
        // Without a "bookId" argument the query runs for book "0".
        int bookid = args.getInt("bookId", 0);

        List<BookNote> infoList = NoteManager.getInstance(activity).queryNotes(
                "" + bookid, -1);
        Log.e("FragmentBookNote", "infoList:" + infoList.size() + ",bookId:" + bookid);
        for (int i = 0; i < infoList.size(); i++) {
            BookNote bookNote = infoList.get(i);
            // Overwrites each note's time field with a formatted form of its note date before
            // display; the adapter binds this field.
            bookNote.time = TimeUtils.formatChineseDateTime(bookNote.getNoteDate());
            list.add(bookNote);
        }
        Log.e("FragmentBookNote", "size:" + list.size());

        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Each row shows the time, the original text with a label, and the remark line only when a
        // remark exists.
        commonAdapter = new CommonAdapter<BookNote>(activity, R.layout.item_book_note, list) {
            @Override
            protected void convert(ViewHolder holder, BookNote bookNote, int position) {
                holder.setText(R.id.note_time, bookNote.time);
                holder.setText(R.id.ori_text, "原文：" + bookNote.getContent());
                if (!StringUtils.isEmpty(bookNote.getRemark())) {
                    holder.setText(R.id.add_text, "想法：" + bookNote.getRemark());
                    holder.setVisible(R.id.add_text, true);
                } else {
                    // Hidden explicitly, because recycled rows may still show a remark from an
                    // earlier note.
                    holder.setVisible(R.id.add_text, false);
                }
            }
        };
        recyclerView.setAdapter(commonAdapter);

        // 点击事件
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The cast requires BookNote to be Serializable; the host's result handler reads
                // the note back under "noteInfo".
                bundle.putSerializable("noteInfo", (Serializable) list.get(position));
                intent.putExtras(bundle);
                activity.setResult(1003, intent);
                activity.finish();

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed, so only taps return a note.
                return false;
            }
        });
    }

}
