/*
 * Binds ReadBgBean items to item_read_bg rows through BaseQuickAdapter. In the override a, each
 * bean's getBgColor() value for read_bg_view and its isSelect() flag for read_bg_iv_checked are
 * passed to the holder's a method.
 */
package com.evrotia.bookv4.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotia.bookv4.R;

import java.util.List;

import unnamed.ReadBgBean;

public class ReadBgAdapter extends BaseQuickAdapter<ReadBgBean, BaseViewHolder> {

    public ReadBgAdapter(@Nullable List<ReadBgBean> data) {
        super(R.layout.item_read_bg, data);
    }

    @Override
    protected void a(BaseViewHolder helper, ReadBgBean item) {
        helper.a(R.id.read_bg_view, item.getBgColor());
        helper.a(R.id.read_bg_iv_checked, item.isSelect());
    }
}
