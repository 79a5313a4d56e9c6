/*
 * Shows a list of books as cover, name and author cells, three to a row, and reports taps by
 * position to a listener. Cell width is a quarter of the screen width, and the cover is sized once
 * to that width and a 3:4 height when each holder is created. Binding then only places the cell in
 * its column and loads the text and cover. setBooks swaps the list and redraws every row, and the
 * listener can be set at any time because the holder reads it only when a tap happens.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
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
 * 精品热门书籍列表的适配器，每行三本
 */
public class BoutiqueHotBookListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BookInfo> books;
    private BoutiqueHotBookItemClickListener clickListener;
    /**
     * A quarter of the screen width, computed once in the constructor; a 1080-pixel screen gives
     * 270.
     */
    private int itemWidth;
    /**
     * Cover height. Integer division runs before the multiply, so 270 gives 90 * 4 = 360, but 250
     * gives 83 * 4 = 332.
     */
    private int itemHeight;

    public BoutiqueHotBookListAdapter(Context context, List<BookInfo> books) {
        this.context = context;
        this.books = books;
        itemWidth = AppPaths.getInstance(context).getScreenWidth() / 4;
        itemHeight = itemWidth / 3 * 4;
    }

    public void setBooks(List<BookInfo> books) {
        this.books = books;
        // Every row is rebound, since no per-item difference is worked out.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(BoutiqueHotBookItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BoutiqueHotBookItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of failing.
        return books != null ? books.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so ids follow positions rather than books.
        return i;
    }

    public BoutiqueHotBookItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.boutique_hot_book_item, parent, false);
        BoutiqueHotBookItemHolder holder = new BoutiqueHotBookItemHolder(view);
        return holder;
    }

    public void bindItem(BoutiqueHotBookItemHolder holder, int i) {
        // A new params object is built on each bind because holders are recycled across columns,
        // and a rule added for an earlier column would otherwise stay.
        RelativeLayout.LayoutParams re = new RelativeLayout.LayoutParams(
                itemWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 按所在列对齐：左、中、右
        int col = i % 3;
        // Position 4 gives column 1 and is centred; position 5 gives column 2 and is pushed to the
        // right edge.
        if (col == 0) {
            re.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (col == 1) {
            re.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (col == 2) {
            re.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        BookInfo book = books.get(i);
        holder.container.setLayoutParams(re);
        holder.nameText.setText(book.BookName);
        holder.authorText.setText(book.Author);

        // Glide shows img_default while loading and img_default_failed if the load fails.
        Glide.with(context).load(book.Webface)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default_failed))
                .into(holder.cover);
    }

    /**
     * 热门书籍的ViewHolder
     */
    class BoutiqueHotBookItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView cover;
        TextView nameText;
        TextView authorText;
        RelativeLayout container;

        public BoutiqueHotBookItemHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_index_limit_free_1);
            nameText = (TextView) itemView.findViewById(R.id.textView1);
            authorText = (TextView) itemView.findViewById(R.id.tv_type1);
            container = (RelativeLayout) itemView.findViewById(R.id.iv_index_lay1);
            // The cover size is set per holder rather than per bind, since every cell shares the
            // same size.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            cover.setLayoutParams(layoutParams);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are dropped.
            if (clickListener != null) {
                // Reports the row's current adapter position at tap time, which can differ from
                // the position the view was bound at if the list changed since.
                clickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface BoutiqueHotBookItemClickListener {

        void onItemClick(int position);
    }
}
