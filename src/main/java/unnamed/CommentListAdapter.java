/*
 * Adapter for a comment list whose rows show the commenter's name, date, text and avatar. When a
 * comment replies to someone, the reply prefix and the replied user's name are colored in front of
 * the text. Tapping the avatar opens a user card screen built from the comment's user fields.
 * Tapping the row body hands the comment to the OnCommentClickListener given at construction. The
 * context must be an Activity, because the avatar click casts it to one for the transition.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private List<CommentItem> items;
    private Context context;
    private OnCommentClickListener listener;

    public CommentListAdapter(Context context, List<CommentItem> items, OnCommentClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 mHolder2;
        if (convertView == null) {
            mHolder2 = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
            mHolder2.userNameText = (TextView) convertView.findViewById(R.id.tv_item_comment_uname);
            mHolder2.dateText = (TextView) convertView.findViewById(R.id.tv_comment_date);
            mHolder2.contentText = (TextView) convertView.findViewById(R.id.tv_current_comment);
            mHolder2.replyText = (TextView) convertView.findViewById(R.id.tv_item_comment_reply);
            mHolder2.avatarImage = (ImageView) convertView.findViewById(R.id.iv_item_comment_user);
            mHolder2.levelText = (TextView) convertView.findViewById(R.id.iv_comment_user_level);
            mHolder2.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_comment);
            convertView.setTag(mHolder2);
        } else {
            mHolder2 = (ViewHolder2) convertView.getTag();
        }
        // Listeners are rebuilt on every bind so that the captured position matches the row's
        // current data after recycling.
        mHolder2.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,
                        UserCardActivity.class);
                // The item is looked up at click time from the captured position, so a list
                // changed without a redraw yields whatever now sits at that index.
                CommentItem item = items.get(position);
                // Only the user image, name, level and ggid are copied into the TopicInfo sent as
                // the "Topic" extra; its other fields are not set here.
                TopicInfo info = new TopicInfo();
                info.userImage = item.userImage;
                info.userName = item.userName;
                info.userLevel = item.userLevel;
                info.ggid=item.ggid;
                i.putExtra("Topic", info);
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(
                        R.anim.push_left_in, R.anim.alpha_out);
            }
        });
        // Row click wiring is skipped when the inflated layout lacks this view.
        if(mHolder2.itemLayout!=null){
        mHolder2.itemLayout.setOnClickListener(new View.OnClickListener() { // 回复

            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so one must be passed to the
                // constructor.
                listener.onCommentClick(items.get(position));
            }
        });
        }

        mHolder2.userNameText.setText(items.get(position).userName);
        mHolder2.dateText.setText(items.get(position).commentDate);
        // Reply formatting applies only when replyUserString is non-null and non-empty.
        if (items.get(position).replyUserString != null && !items.get(position).replyUserString.equals("")) {

            String s = context.getResources().getString(R.string.replay_tip) + items.get(position).replyUserString + " "
                    + items.get(position).commentContent;
            SpannableString builder = new SpannableString(s);
            int start = 0;
            // The colored span covers the prefix plus the user name and stops before the space.
            // For example, a 2-character prefix and the name "Tom" color indexes 0 to 4 (end 5 is
            // exclusive), leaving " text" in the default color.
            int end = context.getResources().getString(R.string.replay_tip).length() + items.get(position).replyUserString.length();
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color._ff8126)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Clearing first drops any text left from a recycled row before the styled string is
            // appended.
            mHolder2.contentText.setText("");
            mHolder2.contentText.append(builder);

        } else {
            mHolder2.contentText.setText(items.get(position).commentContent);
        }
        // A non-empty avatar URL is loaded through Glide, cropped to a circle, with user_head as
        // placeholder and error image. Otherwise a fixed default avatar is set, which also
        // replaces any image left from a recycled row.
        if (!(items.get(position).userImage == null) && !items.get(position).userImage.equals("")) {
            RequestOptions mOptions = new RequestOptions().placeholder(R.drawable.user_head)
                    .error(R.drawable.user_head).transform(new GlideCircleTransform());
            Glide.with(context).
                    load(items.get(position).userImage).apply(mOptions).into(mHolder2.avatarImage);
        } else {
            mHolder2.avatarImage.setImageResource(R.drawable.comment_user_default);
        }
        return convertView;
    }

    class ViewHolder2 {
        public TextView userNameText;
        public TextView dateText;
        public TextView contentText;
        public ImageView avatarImage;
        public TextView levelText;
        public TextView replyText;
        public RelativeLayout itemLayout;
    }

    /**
     * Callback for a tap on a comment row; it receives that row's CommentItem.
     */
    public interface OnCommentClickListener {
        void onCommentClick(CommentItem item);
    }
}
