/*
 * Lists books in a RecyclerView using item_sort_adapter rows: bindItem fills in the name, "type |
 * author", description and cover for each BookInfo, and setBooks swaps the list and redraws
 * everything. The screen width from AppPaths is read once in the constructor to size every cover.
 * It is read again on each bind to pick how many description lines to show. A tap on the cover
 * opens BookDetailActivity directly with the book as an extra, while a tap on the row layout goes
 * to the optional OnSortItemClickListener.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.io.Serializable;
import java.util.List;

import unnamed.AppPaths;
import unnamed.BookInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ClassifySortAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BookInfo> books;
    private OnSortItemClickListener listener;
    /**
     * Cached at construction; holders created later use it to size the cover image.
     */
    int screenWidth;

    public ClassifySortAdapter(Context context, List<BookInfo> books){
        this.context = context;
        this.books = books;
        screenWidth = AppPaths.getInstance(context).getScreenWidth();

    }

    public void setOnItemClickListener(OnSortItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SortViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public SortViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sort_adapter, null);
        return new SortViewHolder(view);
    }

    public void bindItem(SortViewHolder holder, int position) {
        BookInfo info = books.get(position);
        holder.nameText.setText(info.BookName);
        // Joins the category name and the author with a vertical bar, so type X and author Y show
        // as "X | Y".
        holder.typeText.setText(info.FtypeName + " | " + info.Author);
        holder.introText.setText(info.Detail);
        // The width is read again here instead of using screenWidth. Below 720 the intro gets 2
        // lines, so a width of 480 gives 2 lines and 1080 gives 3.
        if (AppPaths.getInstance(context).getScreenWidth() < 720) {
            holder.introText.setLines(2);
        } else {
            holder.introText.setLines(3);
        }
        // A null or empty Webface skips Glide and shows the comment_user_default drawable instead.
        if (info.Webface != null && !info.Webface.equals("")) {
            Glide.with(context)
                    .load(info.Webface)
                    .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed))
                    .into(holder.coverImage);
        } else {
            holder.coverImage.setImageResource(R.drawable.comment_user_default);
        }
    }

    @Override
    public int getItemCount() {
        if (books != null) {
            return books.size();
        }
        return 0;
    }

    public void setBooks(List<BookInfo> books) {
        // The new list may be null, in which case getItemCount reports 0. Every visible row is
        // rebound because the whole set is marked changed.
        this.books = books;
        notifyDataSetChanged();
    }

    class SortViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView coverImage;
        public TextView nameText;
        public TextView typeText;
        public TextView introText;
        public RelativeLayout layout;


        public SortViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_index_hot);
            nameText = itemView.findViewById(R.id.tv_index_name);
            typeText = itemView.findViewById(R.id.tv_index_type);
            introText = itemView.findViewById(R.id.tv_index_intro);
            layout = itemView.findViewById(R.id.lo_layout);

            // The cover is a quarter of the screen wide with a 3:4 shape in integer math: 1080
            // gives 270 by 360 and 720 gives 180 by 240. The division by 3 runs before the
            // multiplication, so a width of 271 still gives 90 * 4 = 360.
            int width = screenWidth / 4;
            int height = width / 3 * 4;
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            params.width = width;
            params.height = height;
            coverImage.setLayoutParams(params);

            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // BookInfo must be Serializable for this cast. The book at the holder's
                    // current position is sent under the key "bookInfo".
                    intent.putExtra("bookInfo", (Serializable) books.get(getPosition()));
                    intent.setClass(context, BookDetailActivity.class);
                    context.startActivity(intent);
                }
            });

            // The rest of the row routes through onClick below to the external listener.
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Ignored when no listener has been set.
            if (listener != null) {
                listener.onItemClick(getPosition());
            }
        }
    }

    public interface OnSortItemClickListener{
        void onItemClick(int position);
    }

}
