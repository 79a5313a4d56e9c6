/*
 * Adapter that binds a list of TopicInfo into rows of item_discuss_list, reusing inflated rows
 * through a ViewHolder kept in the view tag. Tapping the avatar opens UserCardActivity with the
 * topic. Tapping the like or comment area hands the topic to the listener given to the
 * constructor. The adapter reads the caller's list directly, so changes to it appear once the list
 * view redraws.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.util.List;

/**
 * 书友讨论列表：头像（进入名片）、昵称、VIP等级、时间、内容（语音话题显示[语音]）、点赞、评论
 */
public class DiscussAdapter extends BaseAdapter {

    protected Context context;
    protected List<TopicInfo> topics;
    private OnZanListener zanListener;
    private OnCommentListener commentListener;
    private SmileyManager smileyManager;

    public DiscussAdapter(Context context, List<TopicInfo> topics, OnZanListener zanListener,
                          OnCommentListener commentListener) {
        this.context = context;
        // The list is kept by reference, not copied; getCount and getView read it live.
        this.topics = topics;
        this.zanListener = zanListener;
        this.commentListener = commentListener;
        // The shared SmileyManager turns topic text into text with smiley spans.
        smileyManager = SmileyManager.getInstance();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent the row root's layout_ attributes are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discuss_list, null);
            holder = new ViewHolder();
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_item_hot_topic_user);
            holder.userNameText = (TextView) convertView.findViewById(R.id.tv_item_hot_topic_uname);
            holder.levelText = (TextView) convertView.findViewById(R.id.iv_item_discuss_user_level);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_item_topic_date);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_item_topic_content);
            holder.zanLayout = convertView.findViewById(R.id.lo_item_zan);
            holder.zanText = (TextView) convertView.findViewById(R.id.tv_item_zan);
            holder.commentLayout = convertView.findViewById(R.id.lo_item_comment);
            holder.commentText = (TextView) convertView.findViewById(R.id.tv_item_comment);
            // The holder is stored in the tag so recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TopicInfo topic = topics.get(position);
        holder.userNameText.setText(topic.userName);
        // Visibility is set on both branches because a recycled row may still hide the badge from
        // an earlier topic.
        if (topic.userLevel == 0) {
            holder.levelText.setVisibility(View.GONE);
        } else {
            holder.levelText.setVisibility(View.VISIBLE);
            holder.levelText.setText(context.getString(R.string.VIP) + topic.userLevel);
        }
        holder.dateText.setText(topic.topicTime);
        // Type 2 shows the voice label whatever the content says; null content clears the field so
        // a recycled row doesn't keep older text.
        if (topic.topicType == 2) {
            holder.contentText.setText(R.string.topic_voice);
        } else if (topic.topicContent != null) {
            holder.contentText.setText(smileyManager.addSmileySpans(topic.topicContent));
        } else {
            holder.contentText.setText("");
        }
        holder.zanText.setText(String.valueOf(topic.zanCount));
        holder.commentText.setText(String.valueOf(topic.commentCount));
        // The default avatar shows while loading and on error; a load into the same ImageView
        // replaces the one started for the row's previous topic.
        Glide.with(context).load(topic.userImage)
                .apply(new RequestOptions().placeholder(R.drawable.comment_user_default)
                        .error(R.drawable.comment_user_default).transform(new GlideCircleTransform()))
                .into(holder.avatarImage);

        // Listeners are set again on each bind so they capture this row's final topic, not the
        // topic of a recycled row.
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserCardActivity.class);
                // The topic travels in the Intent under the key "Topic", so TopicInfo must be
                // Parcelable or Serializable.
                intent.putExtra("Topic", topic);
                context.startActivity(intent);
                // The custom transition runs only when the context is an Activity.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
            }
        });
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zanListener must not be null by the time a row is tapped.
                zanListener.zanOnclick(topic);
            }
        });
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentListener.commentOnclick(topic);
            }
        });
        return convertView;
    }

    /**
     * 页面不可见时回收图片缓存
     */
    public void recycleBitmaps() {
        // This clears Glide's whole memory cache, not only this list's avatars.
        Glide.get(context).clearMemory();
    }

    /**
     * Caches a row's child views so each bind only fills in values.
     */
    class ViewHolder {
        ImageView avatarImage;
        TextView userNameText;
        TextView levelText;
        TextView dateText;
        TextView contentText;
        View zanLayout;
        TextView zanText;
        View commentLayout;
        TextView commentText;
    }

    public interface OnZanListener {
        void zanOnclick(TopicInfo topic);
    }

    public interface OnCommentListener {
        void commentOnclick(TopicInfo topic);
    }
}
