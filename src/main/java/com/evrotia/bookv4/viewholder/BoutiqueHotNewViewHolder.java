/*
 * Shows one recommendation section as a titled three-column grid of books, and tapping a grid cell
 * opens BookDetailActivity for that book. The constructor reads the screen width and runs initUI,
 * which attaches a grid adapter that has no list yet and picks a default title from the type code.
 * initData or initChannelData must then be called. Each hands the same list to the adapter and to
 * the field that the click handlers index into, which keeps grid positions and list indexes in
 * step.
 */
package com.evrotia.bookv4.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BoutiqueHotBookListAdapter;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.view.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.List;

import unnamed.AppPaths;
import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.BookSection;

/**
 * 精品 热门推荐 新书 推荐
 */
public class BoutiqueHotNewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Activity context;
    private View itemView;
    /**
     * Type codes 1 to 6 each pick a default title string in initUI; any other value leaves the
     * title text from the layout.
     */
    private int type;//推荐类别
    int width;

    private TextView title;
    private ImageView imageView;
    private TextView tv_guess;;
    private RecyclerView gridView;

    /**
     * Stays null until initData or initChannelData supplies a list; the grid's click handler reads
     * this field when the tap happens, so it always sees the latest list.
     */
    private List<BookInfo> bookInfoList;
    private BoutiqueHotBookListAdapter hotBookListAdapter;

    public BoutiqueHotNewViewHolder(Activity context,View itemView,int type) {
        super(itemView);
        width = AppPaths.getInstance(context).getScreenWidth();
        this.context = context;
        this.itemView = itemView;
        this.type=type;
        initUI();
    }

    private void initUI() {
        title = (TextView) itemView.findViewById(R.id.tv_title);
        tv_guess = (TextView) itemView.findViewById(R.id.guess_huan);

        imageView = (ImageView) itemView.findViewById(R.id.iv_title);

        gridView = (RecyclerView) itemView.findViewById(R.id.recycle_view);
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(context,3);
        layoutManager.isAutoMeasureEnabled();
        gridView.setLayoutManager(layoutManager);
        // At this point bookInfoList is still null, because initUI runs from the constructor; the
        // books reach the adapter later through setBooks.
        hotBookListAdapter = new BoutiqueHotBookListAdapter(context, bookInfoList);
        gridView.setAdapter(hotBookListAdapter);
        hotBookListAdapter.setOnItemClickListener(new BoutiqueHotBookListAdapter.BoutiqueHotBookItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // The position is used as an index into the same list the adapter was given, so
                // cell N opens book N. The cast makes the book travel as a Serializable extra
                // under the key "bookInfo".
                intent.putExtra("bookInfo", (Serializable) bookInfoList.get(position));
                intent.setClass(context, BookDetailActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
            }
        });
        tv_guess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // This title only lasts when data comes through initChannelData; initData replaces it with
        // the section's own title.
        switch (type) {
            case 1:
                title.setText(R.string.txt_hot_boy);
                break;
            case 2:
                title.setText(R.string.txt_hot_girl);
                break;
            case 3:
                title.setText(R.string.txt_hot_all);
                break;
            case 4:
                title.setText(R.string.txt_hot_publish);
                break;
            case 5:
                title.setText(R.string.hot_red);
                break;
            case 6:
                title.setText(R.string.new_book);
                break;
        }
    }

    public void initData(BookSection bookSection){
        title.setText(bookSection.title);
        // A null list leaves both the field and the adapter as they were, so a recycled holder
        // keeps showing its previous books.
        if(bookSection.list !=null){
            bookInfoList = bookSection.list;
            hotBookListAdapter.setBooks(bookInfoList);
        }
    }

    public void initChannelData(List<BookInfo> recommandBookList){
        if (recommandBookList != null) {
            bookInfoList = recommandBookList;
            hotBookListAdapter.setBooks(bookInfoList);
        }
    }

    /**
     * Returns "" when the index is past the end or the entry is null; for example, with two books
     * and i = 3 the result is "".
     */
    private String getName(int i) {
        if (bookInfoList.size() > i) {
            BookInfo bookInfo = bookInfoList.get(i);
            if (bookInfo != null) {
                return bookInfo.BookName;
            }
        }
        return "";
    }

    private String getDetail(int i) {
        if (bookInfoList.size() > i) {
            BookInfo bookInfo = bookInfoList.get(i);
            if (bookInfo != null) {
                return bookInfo.Detail;
            }
        }
        return "";
    }

    private String getAuthor(int i) {
        if (bookInfoList.size() > i) {
            BookInfo bookInfo = bookInfoList.get(i);
            if (bookInfo != null) {
                // Joins the category name and the author with " | ", giving text such as "X | Y".
                return bookInfo.FtypeName + " | "
                        + bookInfo.Author;
            }
        }
        return "";
    }


    @Override
    public void onClick(View v) {
        // The default index is 3, the fourth book. The first layout id keeps 3 and the second
        // moves it to 4, the fifth book. Any other id also uses 3 but logs no event.
        int i = 3;
        switch (v.getId()) {
            case R.id.lo_boutique_hot_1:
                //click_hot_new_book first
                Analytics.onEvent(context,
                        "click_hot_new_book", "first");
                break;
            case R.id.lo_boutique_hot_2:
                //click_hot_new_book second
                Analytics.onEvent(context,
                        "click_hot_new_book", "second");
                i = 4;
                break;
            default:
                break;
        }

        // The list must hold more than i entries; for i = 4 that means at least five books, and
        // the entry at that index must not be null.
        if (bookInfoList != null && bookInfoList.size() > i
                && bookInfoList.get(i) != null) {
            Intent intent = new Intent();
            intent.putExtra("bookInfo", bookInfoList.get(i));
            intent.setClass(context, BookDetailActivity.class);
        }
    }
}
