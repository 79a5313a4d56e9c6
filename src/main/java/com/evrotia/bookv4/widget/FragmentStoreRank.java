/*
 * Builds the store rank page: a title bar with a back button, and a list whose header is a
 * recommend card and whose rows are the first seven names of store_rank_names. onCreateView also
 * starts a RankTask bound to this fragment's handler, and that handler passes a message 1001 list
 * of books to the card holder. Tapping a row opens RankActivity with the row's index as rank_sort,
 * while onResume and onPause bracket the page for Analytics.
 */
package com.evrotia.bookv4.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.RankActivity;
import com.evrotia.bookv4.view.TitleBar;

import java.util.Arrays;
import java.util.List;

import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.RankCardHolder;
import unnamed.RankTask;

/**
 * 书城排行：推荐榜卡片（前三本封面）和各榜单入口，点击进入RankActivity
 */
public class FragmentStoreRank extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** 推荐榜在store_rank_names中的位置，由卡片打开 */
    private static final int RECOMMEND_SORT = 7;

    private View mainView;
    private ListView rankList;
    private RankCardHolder cardHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_store_rank, container, false);
        TitleBar titleBar = TitleBar.from(mainView);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.store_rank_title);

        rankList = (ListView) mainView.findViewById(R.id.store_rank_list);
        View cardView = inflater.inflate(R.layout.view_rank_card, rankList, false);
        cardHolder = new RankCardHolder(getActivity(), cardView, RECOMMEND_SORT);
        // The header is added before setAdapter, which older ListView versions require; it takes
        // list position 0, which onItemClick subtracts.
        rankList.addHeaderView(cardView);

        // subList's end is exclusive, so the rows are indices 0 to 6 and index 7 appears only as
        // the header card; the array needs at least seven entries or subList throws.
        List<String> names = Arrays.asList(getResources().getStringArray(R.array.store_rank_names))
                .subList(0, RECOMMEND_SORT);
        rankList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_store_rank, R.id.rank_name, names));
        rankList.setOnItemClickListener(this);

        // The card's books come only from this task, and its result reaches cardHolder through
        // handler as message 1001.
        new RankTask(getActivity(), handler).execute("week", "tuijian", 1, 3);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("store_rank");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("store_rank");
    }

    /**
     * The Handler binds to the looper of the thread that constructs the fragment, so messages are
     * handled on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 1001 with a non-null list is used, and isAdded skips results that
            // arrive once the fragment is no longer attached; returning false leaves the message
            // to Handler.handleMessage too, which a plain Handler ignores.
            if (msg.what == 1001 && msg.obj != null && isAdded()) {
                cardHolder.bindRanks((List<BookInfo>) msg.obj);
            }
            return false;
        }
    });

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header: with one header, the first name row is position 1 and
        // gives sort 0, matching index 0 of names, while the card gives -1 and is ignored here.
        int sort = position - rankList.getHeaderViewsCount();
        if (sort < 0) {
            return;
        }
        // The event value carries the index, e.g. "sort:2" for the third row.
        Analytics.onEvent(getActivity(), "click_rankinglist", "sort:" + sort);
        Intent intent = new Intent(getActivity(), RankActivity.class);
        intent.putExtra("rank_sort", sort);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }

    @Override
    public void onClick(View v) {
        // Any other view routed to this listener is ignored.
        if (v.getId() == R.id.bt_back) {
            getActivity().onBackPressed();
        }
    }
}
