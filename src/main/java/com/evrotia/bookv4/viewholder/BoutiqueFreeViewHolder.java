/*
 * Row holder for a grid of books whose layout depends on the type passed in. The constructor reads
 * the screen width and builds the grid adapter with that type before any books arrive, and either
 * initData overload later supplies the list. Taps on grid items and on the three fixed entry views
 * both open the detail screen for a result with request code 32021. The entry views also log an
 * analytics event naming which of the three was hit.
 */
package com.evrotia.bookv4.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.widget.DollGridView;

import java.io.Serializable;
import java.util.List;

import unnamed.AppPaths;
import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.BookSection;
import unnamed.FreeBookAdapter;

public class BoutiqueFreeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

private Activity context;
private View limitedView;
private DollGridView gridView;
private ImageView iv_title;
private TextView tv_title,hotTitle,discount1,discount2;
/**
 * 0 keeps the hot title; any positive value swaps it for the two discount labels, and exactly 1
 * selects the click_boutique_all analytics event.
 */
private int type = 0;
int width;
private ImageView titleIv;
private FreeBookAdapter hotBookListAdapter;
private List<BookInfo> bookInfoList;

public BoutiqueFreeViewHolder(Activity context, View view, int type) {
    super(view);
    this.context = context;
    this.limitedView = view;
    this.type = type;
    width = AppPaths.getInstance(context).getScreenWidth();
    initUI();
}

private void initUI() {
    iv_title = limitedView.findViewById(R.id.iv_title);
    tv_title = limitedView.findViewById(R.id.tv_title);
    gridView = (DollGridView) limitedView.findViewById(R.id.gr_bookself);

    hotBookListAdapter = new FreeBookAdapter(context, bookInfoList, type);

    gridView.setAdapter(hotBookListAdapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.putExtra("bookInfo",(Serializable) bookInfoList.get(position));
            intent.setClass(context, BookDetailActivity.class);
            context.startActivityForResult(intent,32021);
            context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    });


    titleIv = limitedView.findViewById(R.id.tv_index_free);
    hotTitle = limitedView.findViewById(R.id.tv_hot_title);
    discount1 = limitedView.findViewById(R.id.tv_discount1);
    discount2 = limitedView.findViewById(R.id.tv_discount2);
    // A quarter of the screen width, split into three; for a width of 1080 this gives 270, then
    // 90.
    int titleHeight = width / 4 / 3;
    if (type > 0) {
        hotTitle.setVisibility(View.GONE);
        discount1.setVisibility(View.VISIBLE);
        discount2.setVisibility(View.VISIBLE);

    }

}

/**
 * Sets the list unconditionally, so a null or empty list replaces what was shown, unlike the
 * section overload below.
 */
public void initData(List<BookInfo> bookInfoList){

    this.bookInfoList = bookInfoList;
    hotBookListAdapter.setBooks(this.bookInfoList);
}

public void initData(BookSection section) {

    tv_title.setText(section.title);
    // Here a null or empty list keeps the previous books; only the title is refreshed.
    if (section.list != null && section.list.size() > 0) {
        bookInfoList = section.list;
        hotBookListAdapter.setBooks(bookInfoList);
    }
}

/**
 * These helpers return an empty string when the position is past the end of the list or the entry
 * is null.
 */
private String getPic(int position) {
    if (bookInfoList.size() > position && bookInfoList.get(position) != null)
        return bookInfoList.get(position).Webface;
    return "";
}

private String getName(int position) {
    if (bookInfoList.size() > position && bookInfoList.get(position) != null)
        return bookInfoList.get(position).BookName;
    return "";
}

/**
 * Builds the text as the category name, a bar, then the author.
 */
private String getType(int position) {
    if (bookInfoList.size() > position) {
        BookInfo bookInfo=bookInfoList.get(position);
        if (bookInfo != null)
            return bookInfo.FtypeName+" | "+bookInfo.Author;
    }
    return "";
}

@Override
public void onClick(View v) {
    // Stays 0 for the first view and for any unmatched id, so an unknown view falls back to the
    // first book.
    int postion = 0;
    switch (v.getId()) {
        case R.id.iv_index_linearL1:
            if (type == 1) {
                Analytics.onEvent(context, "click_boutique_all", "first");//统计
            }else{
                Analytics.onEvent(context, "click_boutique_publish","first");//统计
            }
            break;
        case R.id.iv_index_linearL2:
            if (type == 1) {
                Analytics.onEvent(context, "click_boutique_all", "second");//统计
            }else{
                Analytics.onEvent(context, "click_boutique_publish","second");//统计
            }
            postion = 1;
            break;
        case R.id.iv_index_linearL3:
            if (type == 1) {
                Analytics.onEvent(context, "click_boutique_all", "third");//统计
            }else{
                Analytics.onEvent(context, "click_boutique_publish","third");//统计
            }
            postion = 2;
            break;
        default:
            break;
    }
    // The bounds and null checks mean a tap on an entry with no book behind it only logs the
    // event.
    if (bookInfoList != null && bookInfoList.size() > postion && bookInfoList.get(postion) !=
            null) {
        Intent intent = new Intent();
        intent.putExtra("bookInfo", bookInfoList.get(postion));
        intent.setClass(context, BookDetailActivity.class);
        context.startActivityForResult(intent,32021);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }


}
}
