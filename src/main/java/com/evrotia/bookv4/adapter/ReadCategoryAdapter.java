/*
 * Binds ChapterCategory entries to item_category rows through BaseQuickAdapter, setting each
 * chapter's title, a left-hand status icon and the selected look.
 */
package com.evrotia.bookv4.adapter;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotia.bookv4.R;

import java.util.List;

import unnamed.ChapterCategory;

/**
 * 阅读页面底部目录布局
 */
public class ReadCategoryAdapter extends BaseQuickAdapter<ChapterCategory, BaseViewHolder> {

    public ReadCategoryAdapter(@Nullable List<ChapterCategory> data) {
        super(R.layout.item_category, data);
    }

    @Override
    protected void a(BaseViewHolder helper, ChapterCategory item) {

        Drawable drawable = null;
        // Chapters with no url, or with a cache file, use selector_category_load. Only chapters
        // that have a url but no cache file get selector_category_unload.
        if (item.getChapterUrl() == null) {
            drawable = ContextCompat.getDrawable(f, R.drawable.selector_category_load);
        }else if (item.getCacheFile() != null) {
            drawable = ContextCompat.getDrawable(f, R.drawable.selector_category_load);
        }else{
            drawable = ContextCompat.getDrawable(f, R.drawable.selector_category_unload);
        }
        TextView textView = helper.a(R.id.category_tv_chapter);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        textView.setSelected(item.isSelected());
        textView.setText(item.getTitle());
        // The selected chapter gets color_ec4a48 text and selected state, and every other chapter
        // gets black text. Both are set on every bind, so a recycled row never keeps an old
        // highlight.
        if (item.isSelected()) {
            textView.setTextColor(ContextCompat.getColor(f,R.color.color_ec4a48));
        }else{
            textView.setTextColor(ContextCompat.getColor(f,R.color.black));
        }
    }
}
