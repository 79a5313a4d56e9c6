/*
 * Shows a RecyclerView list of CategorySubType entries, each with a name and two Glide-loaded
 * cover images, and reports taps on an entry's label area to an optional listener by position. The
 * list reference comes from the constructor or setItems and is read directly at bind time, so it
 * must hold every position the view asks for. Replacing it through setItems redraws all rows.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;

import java.util.List;

import unnamed.CategorySubType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class SellClassicalAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CategorySubType> items;

    public SellClassicalAdapter(Context context, List<CategorySubType> items) {
        this.context = context;
        this.items = items;
    }

    private SellItemClickListener itemClickListener;

    public void setOnItemClickListener(SellItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the entry and changes meaning
        // when the list is replaced.
        return position;
    }

    // 事件回调监听
    public interface SellItemClickListener {
        // 点击回调，参数为条目位置
        void onItemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SellClassicalViewHolder) holder, position);
    }

    public SellClassicalViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_sell_classical,
                null);
        SellClassicalViewHolder viewHolder = new SellClassicalViewHolder(convertView);
        return viewHolder;

    }

    public void bindItem(SellClassicalViewHolder holder, final int position) {
        // The tag records the bound position on the clickable label; onClick itself reads the
        // holder position instead.
        holder.labelBg.setTag(position);

        CategorySubType item = items.get(position);
        // Each image shows img_default while loading and img_default_failed if the load fails;
        // FaceImg0 goes to the first image slot and FaceImg1 to the second.
        Glide.with(context)
                .load(item.FaceImg0)
                .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed))
                .into(holder.image1);

        Glide.with(context)
                .load(item.FaceImg1)
                .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed))
                .into(holder.image2);
        holder.title.setText(item.StypeName);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        // A null list counts as empty, so the adapter can exist before data arrives.
        return 0;
    }

    public void setItems(List<CategorySubType> items) {
        this.items = items;
        // 刷新列表
        notifyDataSetChanged();
    }

    class SellClassicalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public ImageView image1;
        public ImageView image2;
        public LinearLayout labelBg;

        public SellClassicalViewHolder(View convertView) {
            super(convertView);

            this.title = (TextView) convertView.findViewById(R.id.tv_name);
            this.image1 = (ImageView) convertView.findViewById(R.id.iv_img1);
            this.image2 = (ImageView) convertView.findViewById(R.id.iv_img2);
            this.labelBg = (LinearLayout) convertView.findViewById(R.id.lable_bg_lo);
            // Only the label container is clickable, so taps elsewhere in the row never reach the
            // listener.
            labelBg.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Nothing happens when no listener is set; the position passed is the holder's
                // current position in the list.
                itemClickListener.onItemClick(getPosition());
            }
        }
    }
}
