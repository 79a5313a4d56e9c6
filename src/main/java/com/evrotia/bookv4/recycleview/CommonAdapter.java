/*
 * Adapter with one layout for every row; subclasses supply only convert.
 */
package com.evrotia.bookv4.recycleview;

import android.content.Context;

import java.util.List;

/**
 * 只有一种条目布局的通用适配器
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    protected int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // viewType is ignored.
        return mLayoutId;
    }
}
