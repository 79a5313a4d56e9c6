/*
 * Turns a list of BookInfo into ranking rows built from item_rank, in the same way as the
 * list-style adapter: createItemHolder inflates rows, bindItem fills name, author, word count,
 * submit time and a Glide cover, and clicks on rl_item_rank go to RankItemClickListener with the
 * holder's position. rankType, fixed at construction, selects the branch used on each bind; types
 * 0 to 6 give the same text, and type 7 also forces the time label visible. setBooks swaps the
 * referenced list and redraws everything.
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
 * 排行样式适配器
 */

public class BookRankAdapter extends RecyclerView.Adapter {
    private RankItemClickListener listener;
    private int rankType = 0;//排行的id
    private Context context;
    private List<BookInfo> books;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only source of holders here.
        bindItem((BookRankViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public BookRankAdapter(Context context, List<BookInfo> books, int rankType) {
        this.context = context;
        // Kept by reference, so changes the caller makes to this list show once the adapter is
        // notified.
        this.books = books;
        this.rankType = rankType;
    }

    public void setListener(RankItemClickListener listener) {
        this.listener = listener;
    }

    public BookRankViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses item_rank.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rank, null);
        BookRankViewHolder holder = new BookRankViewHolder(view);
        return holder;
    }

    public void bindItem(BookRankViewHolder holder, int position) {
        holder.bookName.setText(books.get(position).BookName);
        holder.author.setText(books.get(position).Author);
        // Branches 0 through 7 all write Wordsum plus tip4 and SubmitTime plus 更新; a rankType
        // outside 0 to 7 writes neither, so a recycled row keeps its earlier text, for example
        // rankType 9 leaves both labels as last bound.
        if (rankType == 0) {
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
            holder.bookType.setText(books.get(position).SubmitTime+"更新");

        }else if (rankType == 1){
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
            holder.bookType.setText(books.get(position).SubmitTime+"更新");

        }else if (rankType == 2){
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
            holder.bookType.setText(books.get(position).SubmitTime+"更新");

        }else if (rankType == 3){
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
            holder.bookType.setText(books.get(position).SubmitTime+"更新");

        }else if (rankType == 4){
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
            holder.bookType.setText(books.get(position).SubmitTime+"更新");

        }else if (rankType == 5){
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
            holder.bookType.setText(books.get(position).SubmitTime+"更新");

        }else if (rankType == 6){
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
            holder.bookType.setText(books.get(position).SubmitTime+"更新");
        }else if (rankType == 7){
            holder.updateText.setText(books.get(position).Wordsum+context.getResources().getString(R.string.book_reanking_tip4));
            // Only rank 7 sets visibility; the other branches leave bookType as the layout or an
            // earlier bind left it.
            holder.bookType.setVisibility(View.VISIBLE);
            holder.bookType.setText(books.get(position).SubmitTime+"更新");
        }
        // Every bind starts a Glide load into the same ImageView, so a recycled row's earlier
        // request is replaced; img_default covers both loading and failure.
        Glide.with(context).load(books.get(position).Webface).apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default)).into(holder.cover);

    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the referenced list.
        return books.size();
    }

    public void setBooks(List<BookInfo> books) {
        this.books = books;
        // Redraws every row, because no item-level change is reported.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // The ID equals the position and so changes when rows move.
        return i;
    }

    class BookRankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView bookName, author, bookType, updateText;
        ImageView cover;
        RelativeLayout itemLayout;

        public BookRankViewHolder(View view) {
            super(view);
            bookName = (TextView) view.findViewById(R.id.tv_rank_item_book_name);
            author = (TextView) view.findViewById(R.id.tv_rank_item_author);
            updateText = (TextView)view.findViewById(R.id.tv_rank_item_update);
            cover = (ImageView) view.findViewById(R.id.iv_rank_item);
            bookType = (TextView) view.findViewById(R.id.tv_rank_item_book_type);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item_rank);
            // Clicks are taken on rl_item_rank rather than on the root view.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position is taken at tap time and is passed on only when a listener has been
                // set.
                listener.onItemClick(getPosition());
            }
        }
    }

    public interface RankItemClickListener {
        void onItemClick(int position);
    }
}
