/*
 * Shows category tiles in a RecyclerView: each CategoryType supplies two cover image URLs and a
 * name, which bindItem loads into an inflated item_sell_classical row. onCreateViewHolder and
 * onBindViewHolder delegate to createItemHolder and bindItem. The holder forwards taps on its
 * label layout to an optional OnItemClickListener as the tapped position.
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

import unnamed.CategoryType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

// 分类adapter
public class ClassifyAdapter extends RecyclerView.Adapter {
    private OnItemClickListener listener;
    /**
     * May be null; getItemCount then reports 0 rows, so bindItem is never reached.
     */
    private List<CategoryType> items;
    private Context context;

    public ClassifyAdapter(Context context, List<CategoryType> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ClassifyViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an id belongs to a slot in the list rather than to the
        // category shown in it.
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public ClassifyViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; RecyclerView attaches the view itself when it places the row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_sell_classical, null);
        return new ClassifyViewHolder(view);
    }

    public void bindItem(ClassifyViewHolder holder, int position) {
        // FaceImg0 goes to the first image view and FaceImg1 to the second. Each shows img_default
        // while loading and img_default_failed if Glide cannot load the URL.
        CategoryType item = items.get(position);
        Glide.with(context)
                .load(item.FaceImg0)
                .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed))
                .into(holder.faceImage1);
        Glide.with(context)
                .load(item.FaceImg1)
                .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed))
                .into(holder.faceImage2);
        holder.nameText.setText(item.FtypeName);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    class ClassifyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView nameText;
        public ImageView faceImage1;
        public ImageView faceImage2;
        public LinearLayout labelLayout;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            faceImage1 = itemView.findViewById(R.id.iv_img1);
            faceImage2 = itemView.findViewById(R.id.iv_img2);
            labelLayout = itemView.findViewById(R.id.lable_bg_lo);
            // Only the label area is clickable, so taps elsewhere on the row report nothing.
            labelLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Without a registered listener the tap is ignored.
            if (listener != null) {
                listener.onItemClick(getPosition());
            }
        }
    }

    //item点击事件
    public interface OnItemClickListener{
        /**
         * Receives the position that getPosition() gave for the tapped holder.
         */
        void onItemClick(int position);
    }
}
