/*
 * Turns a list of BookInfo into ranking rows for a RecyclerView. onCreateViewHolder hands off to
 * createItemHolder, which inflates item_book_rank, and onBindViewHolder hands off to bindItem,
 * which fills in name, author, submit time, a line chosen by rankType and a Glide-loaded cover.
 * The list is held by reference and swapped through setBooks, which redraws every row. Taps on a
 * row's rl_item_rank layout reach the ItemClickListener with that holder's position.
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

import unnamed.BookInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 排行列表样式
 */

public class BookListAdapter extends RecyclerView.Adapter{
    private ItemClickListener listener;
    /**
     * Set once in the constructor and read on every bind: 0 shows NewMenu, 1 puts Wordsum between
     * the tip3 and tip4 strings, 2 to 6 append tip4 to Wordsum, and any other value leaves
     * updateText as the recycled view last had it.
     */
    private int rankType = 0;
    private Context context;
    private List<BookInfo> books;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only source of holders for this adapter.
        bindItem((BookListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public BookListAdapter(Context context, List<BookInfo> books, int rankType) {
        this.context = context;
        // Stored as given, not copied, so getItemCount and bindItem read the caller's list
        // directly.
        this.books = books;
        this.rankType = rankType;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public BookListViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_book_rank, null);
        BookListViewHolder holder = new BookListViewHolder(view);
        return holder;
    }

    public void bindItem(BookListViewHolder holder, int position) {
        holder.bookName.setText(books.get(position).BookName);
        holder.author.setText(books.get(position).Author);
        // Despite its name, the bookType view shows the submit time with 更新 appended.
        holder.bookType.setText(books.get(position).SubmitTime+"更新");
        if (rankType == 0) {
            holder.updateText.setText(books.get(position).NewMenu);
        }else if (rankType == 1){
            // Rank type 1 is the only one that adds a prefix; for example a Wordsum of 12000
            // becomes tip3 + "12000" + tip4.
            holder.updateText.setText(context.getResources().getString(R.string.book_reanking_tip3)+books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
        }else if (rankType == 2){
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
        }else if (rankType == 3){
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
        }else if (rankType == 4){
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
        }else if (rankType == 5){
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));

        }else if (rankType == 6){
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
        }

        // img_default is shown while the cover loads and again if loading Webface fails.
        Glide.with(context).load(books.get(position).Webface).apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default)).into(holder.cover);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public void setBooks(List<BookInfo> books) {
        this.books = books;
        // Redraws the whole list, since nothing tracks which rows changed.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // The ID is just the position, so it changes whenever rows shift.
        return i;
    }

    class BookListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView bookName, author, bookType, updateText;
        ImageView cover;
        RelativeLayout itemLayout;

        public BookListViewHolder(View view) {
            super(view);
            bookName = (TextView) view.findViewById(R.id.tv_rank_item_book_name);
            author = (TextView) view.findViewById(R.id.tv_rank_item_author);
            updateText = (TextView)view.findViewById(R.id.tv_rank_item_update);
            cover = (ImageView) view.findViewById(R.id.iv_rank_item);
            bookType = (TextView) view.findViewById(R.id.tv_rank_item_book_type);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item_rank);
            // Clicks are taken on the rl_item_rank layout, not on the row's root view.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The index is read when the tap happens, from the holder's current position.
                listener.onItemClick(getPosition());
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
