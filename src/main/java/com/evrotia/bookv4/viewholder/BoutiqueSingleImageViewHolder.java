/*
 * Shows a section as one full-width banner image taken from the first book's imgUrl. Tapping the
 * banner logs an analytics event and passes that book to BoutiqueHeadAdapter.handleItemClick.
 * initView sizes the banner once, initData loads the image with Glide, and the click handler reads
 * the same bookInfos list.
 */
package com.evrotia.bookv4.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BoutiqueHeadAdapter;

import java.util.List;

import unnamed.AppPaths;
import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.BookSection;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BoutiqueSingleImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Activity activity;
    private View mainView;

    private ImageView tv_advice_one, tv_advice_two;
    private LinearLayout adv_more;
    private int type;
    private List<BookInfo> bookInfos;

    private int width;

    public BoutiqueSingleImageViewHolder(Activity activity, View headView) {
        super(headView);
        this.activity = activity;
        this.mainView = headView;
        width = AppPaths.getInstance(activity).getScreenWidth();
        initView();
    }

    private void initView() {
        tv_advice_one = (ImageView) mainView.findViewById(R.id.tv_advice_one);
        tv_advice_one.setOnClickListener(this);
        // The banner is three times as wide as it is tall, for example 1080 by 360; FIT_XY
        // stretches the image to exactly that box.
        int height = width / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
        tv_advice_one.setLayoutParams(params);
        tv_advice_one.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void initData(BookSection module) {
        bookInfos = module.list;
        Glide.with(activity).load(getPic(0))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.img_default_2)
                        .error(R.drawable.img_default_2))
                .into(tv_advice_one);
    }

    /**
     * Returns the image URL of the book at position. A null list, an index past the end or a null
     * entry all yield an empty string instead of throwing.
     */
    private String getPic(int position) {
        if (bookInfos == null) {
            return "";
        }

        if (bookInfos.size() > position && bookInfos.get(position) != null) {
            return bookInfos.get(position).imgUrl;
        }

        return "";
    }

    @Override
    public void onClick(View v) {
        // This guard makes the get(0) below safe when the section has no books.
        if (bookInfos == null || bookInfos.isEmpty()) {
            return;
        }

        BookInfo bookInfo = null;
        // Only the banner's id is handled; any other view leaves bookInfo null, so nothing opens.
        switch (v.getId()) {
            case R.id.tv_advice_one:
                Analytics.onEvent(activity, "pic_specialtopic_activity");
                bookInfo = bookInfos.get(0);
                break;
            default:
                break;
        }

        if (bookInfo != null) {
            BoutiqueHeadAdapter.handleItemClick(activity, bookInfo);
        }
    }
}
