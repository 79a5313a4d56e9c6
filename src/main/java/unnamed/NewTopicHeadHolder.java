/*
 * Shows one topic as a header with a title, body text and a wide image, and opens the topic's
 * detail screen when the publish area is tapped. bindTopic stores the topic that onClick later
 * sends. The title comes from the topic's period field and the image from img.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.TopicDetailActivity;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;

public class NewTopicHeadHolder implements View.OnClickListener {

    private Activity activity;
    private BookItem3 topic;
    private View rootView;
    int screenWidth;
    private TextView titleView;
    private TextView contentView;
    private RelativeLayout publishButton;
    private ImageView headImage;

    public NewTopicHeadHolder(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        AppPaths appPaths = AppPaths.getInstance(activity);
        screenWidth = appPaths.getScreenWidth();
        initViews();
    }

    private void initViews() {

        titleView = (TextView) rootView.findViewById(R.id.new_topic_title);
        contentView = (TextView) rootView.findViewById(R.id.new_topic_content);
        headImage = (ImageView) rootView.findViewById(R.id.bg_topic_head);
        publishButton = (RelativeLayout) rootView.findViewById(R.id.rl_public_bt);
        publishButton.setOnClickListener(this);
        // The header image spans the full screen width at half that height: 1080 gives 1080 by
        // 540. An odd width such as 1081 also gives 540, because integer division drops the half.
        int width = screenWidth;
        int height = width / 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        headImage.setLayoutParams(params);
    }

    /**
     * A null topic clears the stored reference, so publish taps stop launching, but the previous
     * text and image stay on screen.
     */
    public void bindTopic(BookItem3 topic) {
        this.topic = topic;
        if (topic != null) {
            titleView.setText(topic.period);
            contentView.setText(topic.content);
            Glide.with(activity).load(topic.img)
                    .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)).into(headImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_public_bt:
                if (topic != null) {
                    Analytics.onEvent(activity, "participate_topics");
                    Intent intent = new Intent();
                    intent.putExtra("topic", topic);
                    // Type 0 here, whereas the topic holders open the same screen with type 1.
                    // Request code 16 matches theirs.
                    intent.putExtra(FragmentTopicDiscuss.TYPE, 0);
                    intent.setClass(activity, TopicDetailActivity.class);
                    activity.startActivityForResult(intent, 16);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;

            default:
                break;
        }
    }

}
