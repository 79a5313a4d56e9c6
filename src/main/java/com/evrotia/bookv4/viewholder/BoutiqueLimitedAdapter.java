/*
 * Fills a fixed three-slot row of books, each slot showing a cover, a name and the author, and
 * opens BookDetailActivity when a slot is tapped. Both constructors store the screen width and
 * call initUI. initUI finds the views, sizes the three covers from that width and, for a nonzero
 * type, switches the header to the channel-editor title and icon. initData or initOldData then
 * stores the list that fills the slots and that onClick indexes later. A click before either call
 * finds a null list, so it only logs the analytics event.
 */
package com.evrotia.bookv4.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;

import unnamed.AppPaths;
import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.BookSection;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 编辑推荐 限免推荐
 */
public class BoutiqueLimitedAdapter extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Activity context;
    private View limitedView;
    private ImageView leftTopIv1,leftTopIv2,leftTopIv3, titleIv;
    private ImageView recomandFree1Iv, recomandFree2Iv,
            recomandFree3Iv;
    private TextView recommandFree1NameTv, recommandFree2NameTv,
            recommandFree3NameTv, titleTv;
    private TextView type1,type2,type3;
    /**
     * Type 0 is the default from the two-argument constructor. Any nonzero value changes the
     * header, and values 1 to 4 pick the analytics event names in onClick.
     */
    private int type=0;
    int width;
    private RelativeLayout iv_index_linearL1,iv_index_linearL2,iv_index_linearL3;

    /**
     * Assigned by initData and initOldData, and read by the slot getters and onClick.
     */
    private List<BookInfo> bookInfoList;
    public BoutiqueLimitedAdapter(Activity context,View limitedView) {
        super(limitedView);
        this.context = context;
        this.limitedView = limitedView;
        width = AppPaths.getInstance(context).getScreenWidth();
        initUI();
    }

    public BoutiqueLimitedAdapter(Activity context,View limitedView,int type) {
        super(limitedView);
        this.context = context;
        this.limitedView = limitedView;
        this.type = type;
        width=AppPaths.getInstance(context).getScreenWidth();
        initUI();
    }

    private void initUI() {
        recomandFree1Iv = (ImageView) limitedView.findViewById(R.id.iv_index_limit_free_1);
        recomandFree2Iv = (ImageView) limitedView.findViewById(R.id.iv_index_limit_free_2);
        recomandFree3Iv = (ImageView) limitedView.findViewById(R.id.iv_index_limit_free_3);
        leftTopIv1 = (ImageView) limitedView.findViewById(R.id.icon_left1);
        leftTopIv2 = (ImageView)  limitedView.findViewById(R.id.icon_left2);
        leftTopIv3 = (ImageView) limitedView.findViewById(R.id.icon_left3);
        titleIv = (ImageView) limitedView.findViewById(R.id.tv_index_free);
        recommandFree1NameTv = (TextView)  limitedView.findViewById(R.id.textView1);
        recommandFree2NameTv = (TextView) limitedView.findViewById(R.id.textView2);
        recommandFree3NameTv = (TextView) limitedView.findViewById(R.id.textView3);
        titleTv = (TextView)  limitedView.findViewById(R.id.tv_editor);
        type1 = (TextView) limitedView.findViewById(R.id.tv_type1);
        type2 = (TextView)  limitedView.findViewById(R.id.tv_type2);
        type3 = (TextView)  limitedView.findViewById(R.id.tv_type3);
        iv_index_linearL1 = (RelativeLayout) limitedView.findViewById(R.id.iv_index_lay1);
        iv_index_linearL2 = (RelativeLayout) limitedView.findViewById(R.id.iv_index_lay2);
        iv_index_linearL3 = (RelativeLayout) limitedView.findViewById(R.id.iv_index_lay3);
        // All three slot layouts share this holder's onClick, which tells them apart by view id.
        iv_index_linearL1.setOnClickListener(this);
        iv_index_linearL2.setOnClickListener(this);
        iv_index_linearL3.setOnClickListener(this);

        // Each cover is a quarter of the screen width, with a 3:4 width-to-height ratio. The
        // division by 3 is integer division and happens before the multiply. A 1080 px screen
        // gives 270 by 360. A 1084 px screen gives a width of 271, but 271 / 3 = 90, so the height
        // is still 360 rather than 361.
        int gridWidth = width / 4;
        int gridHeight = gridWidth / 3 * 4;
        ViewGroup.LayoutParams lParams1 = recomandFree1Iv.getLayoutParams();
        lParams1.width = gridWidth;
        lParams1.height = gridHeight;
        ViewGroup.LayoutParams lParams2 = recomandFree2Iv.getLayoutParams();
        lParams2.width = gridWidth;
        lParams2.height = gridHeight;
        ViewGroup.LayoutParams lParams3 = recomandFree3Iv.getLayoutParams();
        lParams3.width = gridWidth;
        lParams3.height = gridHeight;
        recomandFree1Iv.setLayoutParams(lParams1);
        recomandFree2Iv.setLayoutParams(lParams2);
        recomandFree3Iv.setLayoutParams(lParams3);
        //改变标题
        if(type!=0){
            titleTv.setText(R.string.channel_editor);
            titleIv.setImageResource(R.drawable.icon_channel_editor);
            leftTopIv1.setVisibility(View.GONE);
            leftTopIv2.setVisibility(View.GONE);
            leftTopIv3.setVisibility(View.GONE);
        }
    }

    public void initData(BookSection bookSection){
        // The title is applied even when the section has no books.
        titleTv.setText(bookSection.title);
        // The field is assigned before the check. A null or empty section therefore changes what
        // onClick sees, while the three slots keep the text and images they showed before.
        bookInfoList = bookSection.list;
        if (bookInfoList != null && bookInfoList.size() > 0) {
            // With fewer than three books, the getters return "" for the missing slots. For
            // example, two books leave the third name and author blank, and "" is passed to Glide
            // for the third cover.
            recommandFree1NameTv.setText(getName(0));
            recommandFree2NameTv.setText(getName(1));
            recommandFree3NameTv.setText(getName(2));

            type1.setText(getType(0));
            type2.setText(getType(1));
            type3.setText(getType(2));

            // Glide shows img_default while the cover loads and img_default_failed if the load
            // fails.
            Glide.with(context).load(getPic(0))
                    .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                            ).into(recomandFree1Iv);

            Glide.with(context).load(getPic(1))
                    .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                            ).into(recomandFree2Iv);

            Glide.with(context).load(getPic(2))
                    .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                            ).into(recomandFree3Iv);
        }
    }

    /**
     * Fills the three slots the same way initData does, but leaves the header title untouched.
     */
    public void initOldData(List<BookInfo> recommandBookList){
        bookInfoList=recommandBookList;
        if (bookInfoList != null && bookInfoList.size() > 0) {
            recommandFree1NameTv.setText(getName(0));
            recommandFree2NameTv.setText(getName(1));
            recommandFree3NameTv.setText(getName(2));

            type1.setText(getType(0));
            type2.setText(getType(1));
            type3.setText(getType(2));

            Glide.with(context).load(getPic(0))
                    .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                            ).into(recomandFree1Iv);

            Glide.with(context).load(getPic(1))
                    .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                            ).into(recomandFree2Iv);

            Glide.with(context).load(getPic(2))
                    .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                            ).into(recomandFree3Iv);
        }
    }

    /**
     * Callers must make sure bookInfoList is non-null, which both fill methods check first. The
     * method returns "" when the index is at or past the size, or when the entry is null.
     */
    private String getPic(int i) {
        if (bookInfoList.size() > i) {
            BookInfo bookInfo = bookInfoList.get(i);
            if (bookInfo != null) {
                return bookInfo.Webface;
            }
        }
        return "";
    }

    private String getName(int i) {
        if (bookInfoList.size() > i) {
            BookInfo bookInfo = bookInfoList.get(i);
            if (bookInfo != null) {
                return bookInfo.BookName;
            }
        }
        return "";
    }
    /**
     * Returns the author, which is what the tv_type1 to tv_type3 views display.
     */
    private String getType(int i) {
        if (bookInfoList.size() > i) {
            BookInfo bookInfo = bookInfoList.get(i);
            if (bookInfo != null) {
                return bookInfo.Author;
            }
        }
        return "";
    }

    /**
     * The tapped layout id sets the book index to 0, 1 or 2. The type then picks the event. Types
     * 1 and 2 log the male or female editor event with the slot's ordinal, and type 0 logs the
     * limited-free event with the ordinal. Types 3 and 4 log the same event whichever slot is
     * tapped, and any other type logs nothing.
     */
    @Override
    public void onClick(View v) {
        int i=0;
        switch (v.getId()) {
            case R.id.iv_index_lay1:
                if(type==1){
                    Analytics.onEvent(context,
                            "click_male_editorrecommend", "first");
                }else if(type==2){
                    Analytics.onEvent(context,
                            "click_female_editorrecommend", "first");
                }else if(type==3){
                    Analytics.onEvent(context,
                            "click_total_all_book");
                }else if(type==4){
                    Analytics.onEvent(context,
                            "click_total_publish_book");
                }else if(type==0){
                    Analytics.onEvent(context,
                            "click_time_limited_free", "first");
                }
                break;
            case R.id.iv_index_lay2:
                if(type==1){
                    Analytics.onEvent(context,
                            "click_male_editorrecommend", "second");
                }else if(type==2){
                    Analytics.onEvent(context,
                            "click_female_editorrecommend", "second");
                }else if(type==3){
                    Analytics.onEvent(context,
                            "click_total_all_book");
                }else if(type==4){
                    Analytics.onEvent(context,
                            "click_total_publish_book");
                }else if(type==0){
                    Analytics.onEvent(context,
                            "click_time_limited_free", "second");
                }
                i=1;
                break;
            case R.id.iv_index_lay3:
                if(type==1){
                    Analytics.onEvent(context,
                            "click_male_editorrecommend", "third");
                }else if(type==2){
                    Analytics.onEvent(context,
                            "click_female_editorrecommend", "third");
                }else if(type==3){
                    Analytics.onEvent(context,
                            "click_total_all_book");
                }else if(type==4){
                    Analytics.onEvent(context,
                            "click_total_publish_book");
                }else if(type==0){
                    Analytics.onEvent(context,
                            "click_time_limited_free", "third");
                }
                i=2;
                break;
        }

        // The detail screen opens only if the list exists, is longer than i, and has a non-null
        // entry at i. For example, with two books a tap on the third slot gives size 2, which is
        // not greater than 2, so nothing opens.
        if (bookInfoList != null && bookInfoList.size() > i
                && bookInfoList.get(i) != null) {
            Intent intent = new Intent();
            intent.putExtra("bookInfo", bookInfoList.get(i));
            intent.setClass(context, BookDetailActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.push_left_in,
                    R.anim.alpha_out);
        }
    }
}
