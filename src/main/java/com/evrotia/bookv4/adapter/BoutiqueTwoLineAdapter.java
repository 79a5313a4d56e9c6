/*
 * Shows books as cover-and-text cells in one of two sizes and reports taps by position to a
 * listener. The layout mode and screen width are fixed when the adapter is built, and each holder
 * sizes its cover from them once, at creation. Binding then fills the name, a hidden
 * type-and-author line and the allordermoney text, and loads the cover. setItems swaps the list
 * and redraws every cell.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;

import java.util.List;

import unnamed.AppPaths;
import unnamed.BookInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 精品里只有两行文字的书籍item的适配器
 */
public class BoutiqueTwoLineAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private int layoutMode;  //0：三列正方形，1：五列长方形
    private List<BookInfo> items;
    /**
     * Read once in the constructor; every holder computes its cover size from this value.
     */
    private int screenWidth;
    private BoutiqueTwoLineItemClickListener clickListener;

    public BoutiqueTwoLineAdapter(Activity activity, List<BookInfo> items, int layoutMode) {
        this.activity = activity;
        this.items = items;
        this.layoutMode = layoutMode;
        screenWidth = AppPaths.getInstance(activity).getScreenWidth();
    }

    public void setItems(List<BookInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(BoutiqueTwoLineItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BoutiqueTwoLineItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they follow the slot rather than the book.
        return i;
    }

    public BoutiqueTwoLineItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_sort_adapter, null);
        BoutiqueTwoLineItemHolder holder = new BoutiqueTwoLineItemHolder(view);
        return holder;
    }

    public void bindItem(BoutiqueTwoLineItemHolder holder, final int i) {
        BookInfo book = items.get(i);
        // Writes allordermoney into recommend on the BookInfo object itself, so any other code
        // holding the same book sees the change.
        if (book.allordermoney != null) {
            book.recommend = book.allordermoney;
        }

        holder.nameText.setText(book.BookName);
        // The type-and-author text is set and then hidden at once, so it never shows in this
        // adapter.
        holder.infoText.setText(book.FtypeName + " | " + book.Author);
        holder.infoText.setVisibility(View.GONE);

        // A null allordermoney leaves this line empty, since TextView treats null text as empty.
        holder.introText.setText(book.allordermoney);

        // A missing or empty cover URL shows a fixed default picture without calling Glide; a
        // failed load falls back to the loading placeholder.
        if (book.Webface != null && !book.Webface.equals("")) {
            Glide.with(activity).load(book.Webface).apply(new RequestOptions()
                    .placeholder(R.drawable.img_default).error(R.drawable.img_default)).into(holder.coverImage);

        } else {
            holder.coverImage.setImageResource(R.drawable.comment_user_default);
        }
    }

    class BoutiqueTwoLineItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView coverImage;
        public TextView nameText;
        public TextView infoText;
        public TextView introText;
        public RelativeLayout container;

        public BoutiqueTwoLineItemHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.iv_index_hot);
            nameText = (TextView) view.findViewById(R.id.tv_index_name);
            infoText = (TextView) view.findViewById(R.id.tv_index_type);
            introText = (TextView) view.findViewById(R.id.tv_index_intro);
            container = (RelativeLayout) view.findViewById(R.id.lo_layout);

            int width = 0;
            int height = 0;
            // Mode 0 on a 1080-pixel screen gives a 360 by 360 cover. Mode 1 gives 1080 / 5 = 216
            // wide and 216 / 3 * 4 = 288 high, with smaller text. Any other mode leaves both sizes
            // at 0.
            if (layoutMode == 0) {
                width = screenWidth / 3;
                height = width;
            } else if (layoutMode == 1) {
                width = screenWidth / 5;
                height = width / 3 * 4;
                nameText.setTextSize(13f);
                introText.setTextSize(12f);
            }
            // The cover's existing params are edited in place, so the layout rules it was inflated
            // with are kept.
            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            coverImage.setLayoutParams(layoutParams);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until a listener is set.
            if (clickListener != null) {
                clickListener.onItemClick(getPosition());
            }
        }
    }

    public interface BoutiqueTwoLineItemClickListener {

        void onItemClick(int position);
    }
}
