/*
 * Shows the user's message list, where each MessageItem's IsSys value picks both how the row is
 * drawn and what a tap does. Value 1 is a system notice rendered as HTML that opens
 * UserFeedbackActivity; other values show reply text with highlights and smileys and open
 * TopicPublishActivity. Deleting goes through one shared CommonDialog: tapping a row's delete icon
 * records the row in pendingPosition and shows the dialog, and dialogListener then asks the
 * hosting MessageActivity to delete that message. The context must therefore be an Activity, and a
 * MessageActivity for deletion.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.TopicPublishActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.util.List;

import unnamed.CommonDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.MessageItem;
import unnamed.SmileyManager;

// 消息adapter
public class MessageAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MessageItem> messages;
    private LayoutInflater inflater;
    private OnMessageItemClickListener listener;
    private SmileyManager smileyManager;
    /**
     * Created on the first delete tap and reused for every later one.
     */
    private CommonDialog dialog;
    /**
     * The row waiting for delete confirmation; it stays -1 until a delete icon has been tapped.
     */
    private int pendingPosition = -1;


    public MessageAdapter(Context context, List<MessageItem> messages) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.messages = messages;
        smileyManager = SmileyManager.getInstance();
    }


    public void setListener(OnMessageItemClickListener listener) {
        this.listener = listener;
    }

    public void setMessages(List<MessageItem> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MessageViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public MessageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_message_list, null);
        return new MessageViewHolder(view);
    }

    public void bindItem(MessageViewHolder holder, int position) {
        MessageItem item = messages.get(position);
        // Cleared first because the system branch appends to the text instead of setting it, and a
        // recycled view may still hold old content.
        holder.commentText.setText("");
        if (item.IsSys == 1) {     // 系统消息
            holder.userNameText.setTextColor(context.getResources().getColor(R.color._ff8126));
            holder.commentText.append(Html.fromHtml(item.Content));
        } else {                    // 回复消息
            holder.userNameText.setTextColor(context.getResources().getColor(R.color._404040));
            String content = item.Content;
            // the highlighted part is wrapped in "æ" markers
            int startIndex = item.Content.indexOf("æ");
            int endIndex = item.Content.lastIndexOf("æ");
            content = content.replaceAll("æ", "");
            SpannableString spannableString = new SpannableString(content);
            // The indices come from the text with markers, but the span is placed after the
            // markers are removed. For "abæxyzæc", start is 2 and end is 6, the stripped text is
            // "abxyzc", and the span from 2 to 5 covers "xyz". With one marker or none, no span is
            // added.
            if (startIndex != -1 && endIndex > startIndex) {
                spannableString.setSpan(new ForegroundColorSpan(Color.RED),
                        startIndex, endIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Smiley codes become image spans on top of the highlight.
            holder.commentText.setText(smileyManager.addSmileySpans(spannableString));
        }

        holder.userNameText.setText(item.userName);
        // Makes links in the text, such as those from the HTML branch, respond to taps.
        holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.dateText.setText(item.AddTime);
        if (item.userImage == null || "".equals(item.userImage)) {
            holder.userAvatar.setImageResource(R.drawable.comment_user_default);
        } else {
            Glide.with(context).load(item.userImage)
                    .apply(new RequestOptions().placeholder(R.drawable.comment_user_default).error(R.drawable.comment_user_default).transform(new GlideCircleTransform()))
                    .into(holder.userAvatar);
        }
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list, set in the constructor or in setMessages.
        return messages.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView deleteIcon;
        ImageView userAvatar;
        RelativeLayout itemLayout;
        TextView commentText;
        TextView dateText;
        TextView userNameText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            deleteIcon = itemView.findViewById(R.id.delete_iv);
            userAvatar = itemView.findViewById(R.id.iv_msg_topic_user);
            itemLayout = itemView.findViewById(R.id.lo_item_comment);
            commentText = itemView.findViewById(R.id.tv_current_comment);
            dateText = itemView.findViewById(R.id.tv_msg_date);
            userNameText = itemView.findViewById(R.id.tv_msg_topic_uname);

            //回复内容
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time, so the item matches the row's current adapter position.
                    MessageItem item = messages.get(getAdapterPosition());
                    if (item.IsSys == 1) {

                        ((Activity) context).startActivity(new Intent(context, UserFeedbackActivity.class));
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    } else {                //用户回复
                        Intent intent = new Intent(context, TopicPublishActivity.class);
                        // Each reply kind passes its own flag and ids: 3 carries the topic and
                        // review ids, 2 passes the sender's Uid as commentId, and 0 passes only
                        // the flag. Any other value sends no flag.
                        if (item.IsSys == 3) {
                            intent.putExtra("flag", 3);
                            intent.putExtra("topicId", item.TopicId);
                            intent.putExtra("reviewId", item.ReviewId);

                        } else if (item.IsSys == 2) {
                            intent.putExtra("flag", 2);
                            intent.putExtra("commentId", item.Uid);

                        } else if (item.IsSys == 0) {
                            intent.putExtra("flag", 0);
                        }

                        // Every reply also carries the reply hint followed by the user's name, the
                        // reply label and desggid. The result comes back to the Activity under
                        // request code 34.
                        intent.putExtra("commentName", context.getResources().getString(R.string.reply_hint) + messages.get(getAdapterPosition()).userName);
                        intent.putExtra("reply", context.getResources().getString(R.string.reply));
                        intent.putExtra("desggid", messages.get(getAdapterPosition()).desggid);
                        ((Activity) context).startActivityForResult(intent, 34);
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    }

                }
            });

            // 删除消息
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog == null) {
                        dialog = new CommonDialog(context, R.style.readerDialog, 4,
                                context.getResources().getString(R.string.dialog_delete_title),
                                context.getResources().getString(R.string.dialog_delete_content),
                                context.getResources().getString(R.string.sure),
                                context.getResources().getString(R.string.cancle), dialogListener);
                    }

                    // Touches outside the dialog do not dismiss it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Recorded on each tap, so the shared dialog acts on the row chosen last.
                    pendingPosition = getPosition();
                }
            });
        }

        @Override
        public void onClick(View view) {

        }
    }

    CommonDialog.OnDialogClickListener dialogListener = new CommonDialog.OnDialogClickListener() {
        @Override
        public void onDialogClick(int flag) {
            // Dismissed for any button. Only flag 10001 passes the pending row and its message id
            // to MessageActivity.deleteMessage, so pendingPosition must still index the list at
            // that moment.
            dialog.dismiss();
            if (flag == 10001) {
                ((MessageActivity) context).deleteMessage(pendingPosition, messages.get(pendingPosition).id);
            }
        }

    };


    //item点击事件
    public interface OnMessageItemClickListener {
    }
}
