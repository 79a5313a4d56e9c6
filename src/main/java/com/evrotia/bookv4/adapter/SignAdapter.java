/*
 * Renders one RecyclerView row for each SignDay in a sign-in sequence. The row background depends
 * on whether that day is signed and whether it is the final day, and the row is labelled with a
 * today marker or its day number. Rows are bound from the list last passed to setItems, and taps
 * on a row's layout reach an optional listener with the adapter position.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;

import java.util.List;

import unnamed.SignDay;

public class SignAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SignDay> items;

    public SignAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SignDay> items) {
        this.items = items;
        // Replacing the list redraws every row, because no item-level change notice is sent.
        notifyDataSetChanged();
    }

    private SignItemClickListener listener;

    public void setOnItemClickListener(SignItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 事件回调监听
    public interface SignItemClickListener {
        // 点击回调，参数为条目位置
        void onItemClick(int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((SignDayViewHolder) holder, position);
    }

    @NonNull
    public SignDayViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's XML layout params resolve
        // against the RecyclerView without adding the view; RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_attend_seven, parent, false);
        SignDayViewHolder viewHolder = new SignDayViewHolder(itemView);
        return viewHolder;
    }

    public void bindItem(@NonNull SignDayViewHolder holder, int position) {
        SignDay item = items.get(position);
        // Only the exact string "1" counts as signed; any other value takes the unsigned branch,
        // and the field must not be null because equals is called on it.
        if(item.is_sign.equals("1")){
            // 已签到
            if(position==items.size()-1){
                // 最后一个
                holder.layout.setBackgroundResource(R.drawable.bg_item_last);
            }else{
                holder.layout.setBackgroundResource(R.drawable.bg_item_checked);
            }
        }else{
            // 未签到
            if(position==items.size()-1){
                // 最后一个
                holder.layout.setBackgroundResource(R.drawable.bg_item_uncheck);
            }else{
                holder.layout.setBackgroundResource(R.drawable.bg_item_normal);
            }
        }
        // A weekday of "1" marks today and replaces the number. For example, at position 2 a row
        // that is not today shows "3" with "第3天", while the second label always uses the 1-based
        // position.
        if(item.weekday.equals("1")){
            holder.dayText.setText("今天");
        }else{
            holder.dayText.setText(""+(position+1));
        }
        holder.numText.setText("第"+(position+1)+"天");
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class SignDayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout layout;
        TextView dayText;
        TextView numText;

        public SignDayViewHolder(View view) {
            super(view);

            this.layout = (LinearLayout) view.findViewById(R.id.layout);
            this.dayText = (TextView) view.findViewById(R.id.tv_day);
            this.numText = (TextView) view.findViewById(R.id.tv_num);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition is NO_POSITION (-1) while a row is being removed before
                // layout catches up, so the listener may receive -1.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
