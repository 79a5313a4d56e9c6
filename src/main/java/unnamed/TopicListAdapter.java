/*
 * Binds a list of TopicInfo to rows, reusing row views through a ViewHolder stored as the view
 * tag. Each bind sets the user name, time, emoticon-rendered content, like and comment counts, VIP
 * label and circular avatar, then rebinds every click listener so it points at the current row's
 * topic. Taps on the like area go to OnZanClickListener. Taps on the comment icon or count, and on
 * the play button of voice topics, go to OnCommentClickListener. release clears both listeners and
 * the playing flag of every topic.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.util.List;

/**
 * 书籍讨论区的话题列表：头像、昵称、VIP等级、时间、内容(表情)、点赞数、评论数；
 * 点赞、评论交给监听者处理，语音话题点击播放按钮时通知监听者更新播放状态
 */
public class TopicListAdapter extends BaseAdapter {

    private Context context;

    private List<TopicInfo> topics;

    private OnZanClickListener zanListener;

    private OnCommentClickListener commentListener;

    /**
     * Shared singleton that turns emoticon codes in topic text into images.
     */
    private SmileyManager parser = SmileyManager.getInstance();

    public TopicListAdapter(Context context, List<TopicInfo> topics, OnZanClickListener zanListener,
                            OnCommentClickListener commentListener) {
        this.context = context;
        this.topics = topics;
        this.zanListener = zanListener;
        this.commentListener = commentListener;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent, so the root's layout_ attributes are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discuss_list_for_detail, null);
            holder.userImage = (ImageView) convertView.findViewById(R.id.iv_item_hot_topic_user);
            holder.levelText = (TextView) convertView.findViewById(R.id.iv_item_discuss_user_level);
            holder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.lo_item_zan);
            holder.commentImage = (ImageView) convertView.findViewById(R.id.iv_item_comment);
            holder.voiceButton = (ImageButton) convertView.findViewById(R.id.bt_item_topic_voice);
            holder.userNameText = (TextView) convertView.findViewById(R.id.tv_item_hot_topic_uname);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_item_topic_date);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_item_topic_content);
            holder.zanText = (TextView) convertView.findViewById(R.id.tv_item_zan);
            holder.commentText = (TextView) convertView.findViewById(R.id.tv_item_comment);
            // The holder is stored in the tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TopicInfo topic = topics.get(position);
        holder.userNameText.setText(topic.userName);
        holder.dateText.setText(topic.topicTime);
        // Null content shows as an empty string rather than being passed to the emoticon parser.
        holder.contentText.setText(topic.topicContent == null ? "" : parser.addSmileySpans(topic.topicContent));
        holder.zanText.setText(topic.zanCount + "");
        // The selected state mirrors isZan, letting the layout style liked topics differently.
        holder.zanText.setSelected(topic.isZan);
        holder.commentText.setText(topic.commentCount + "");
        // Level 0 hides the VIP label; level 3 shows the VIP string followed by 3.
        if (topic.userLevel == 0) {
            holder.levelText.setVisibility(View.GONE);
        } else {
            holder.levelText.setVisibility(View.VISIBLE);
            holder.levelText.setText(context.getResources().getString(R.string.VIP) + topic.userLevel);
        }
        // A null or empty avatar URL shows the default image directly. Otherwise Glide loads the
        // URL, uses the default image as placeholder and on error, and crops the result to a
        // circle.
        if (topic.userImage != null && !topic.userImage.equals("")) {
            Glide.with(context).load(topic.userImage)
                    .apply(new RequestOptions().placeholder(R.drawable.comment_user_default)
                            .error(R.drawable.comment_user_default).transform(new GlideCircleTransform()))
                    .into(holder.userImage);
        } else {
            holder.userImage.setImageResource(R.drawable.comment_user_default);
        }

        // Only topicType 2 gets a play button; its icon shows pause while playing and play
        // otherwise.
        if (topic.topicType == 2) {
            holder.voiceButton.setVisibility(View.VISIBLE);
            holder.voiceButton.setImageResource(topic.playing ? R.drawable.pause : R.drawable.play);
            holder.voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentListener != null) {
                        // The listener is read at click time, so after release the tap does
                        // nothing.
                        commentListener.OnPlaying(topic);
                    }
                }
            });
        } else {
            holder.voiceButton.setVisibility(View.GONE);
            // The listener is cleared because a recycled row may still carry one from a voice
            // topic.
            holder.voiceButton.setOnClickListener(null);
        }

        // Listeners are set again on each bind because the row may have shown another topic
        // before; the final topic captured here is the one a tap acts on.
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zanListener != null) {
                    zanListener.zanOnclick(topic);
                }
            }
        });
        // One listener serves both the comment icon and the count text.
        View.OnClickListener commentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.commentOnclick(topic);
                }
            }
        };
        holder.commentImage.setOnClickListener(commentClick);
        holder.commentText.setOnClickListener(commentClick);
        return convertView;
    }

    /**
     * 页面销毁时调用：不再回调监听者，语音话题的播放状态复位
     */
    public void release() {
        zanListener = null;
        commentListener = null;
        // The playing flags are reset on the shared list objects, so any other holder of these
        // TopicInfo instances sees the change.
        for (TopicInfo topic : topics) {
            topic.playing = false;
        }
    }

    /**
     * Child views of one row, found once at inflation.
     */
    class ViewHolder {
        ImageView userImage;
        TextView levelText;
        RelativeLayout zanLayout;
        ImageView commentImage;
        ImageButton voiceButton;
        TextView userNameText;
        TextView dateText;
        TextView contentText;
        TextView zanText;
        TextView commentText;
    }

    /**
     * 点赞话题
     */
    public interface OnZanClickListener {
        void zanOnclick(TopicInfo topic);
    }

    /**
     * 评论话题、播放语音话题
     */
    public interface OnCommentClickListener {
        void commentOnclick(TopicInfo topic);

        void OnPlaying(TopicInfo topic);
    }
}
