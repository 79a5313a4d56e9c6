/*
 * Shows up to two hot topics in two fixed slots of a given view and opens the matching book or
 * topic screen when a slot or avatar is tapped. initViews sizes the avatars, registers this object
 * as click listener and clears the list through setTopics(null). setTopics later fills the slots,
 * and onClick reads the same list to pick the item to open. Until setTopics receives a non-empty
 * list, every tap is ignored.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.TopicDetailActivity;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;

import java.util.List;

public class HotTopicsHolder implements View.OnClickListener {


    private Activity activity;
    private View rootView;
    private List<BookItem3> topics;
    private ImageView avatarOne;
    private TextView unameOne;
    private TextView contentOne;
    private TextView commentCountOne;
    private ImageView commentIconOne;
    private ImageView avatarTwo;
    private TextView unameTwo;
    private TextView contentTwo;
    private TextView commentCountTwo;
    private ImageView commentIconTwo;
    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;
    /**
     * Read from AppPaths in the constructor before initViews, which needs it for the avatar size.
     */
    int screenWidth;

    public HotTopicsHolder(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        AppPaths appPaths = AppPaths.getInstance(activity);
        screenWidth = appPaths.getScreenWidth();

        initViews();
    }

    private void initViews() {
        avatarOne = (ImageView) rootView.findViewById(R.id.iv_hot_topic_user);
        unameOne = (TextView) rootView.findViewById(R.id.tv_hot_topic_uname);
        contentOne = (TextView) rootView
                .findViewById(R.id.tv_current_comment);
        commentCountOne = (TextView) rootView
                .findViewById(R.id.tv_hot_topic_comment);
        commentIconOne = (ImageView) rootView
                .findViewById(R.id.iv_hot_topic_comment);

        avatarTwo = (ImageView) rootView.findViewById(R.id.iv_hot_topic_user_two);
        unameTwo = (TextView) rootView.findViewById(R.id.tv_hot_topic_uname_two);
        contentTwo = (TextView) rootView
                .findViewById(R.id.tv_current_comment_two);
        commentCountTwo = (TextView) rootView
                .findViewById(R.id.tv_hot_topic_comment_two);
        commentIconTwo = (ImageView) rootView
                .findViewById(R.id.iv_hot_topic_comment_two);
        firstLayout = (RelativeLayout) rootView.findViewById(R.id.first);
        secondLayout = (RelativeLayout) rootView.findViewById(R.id.second);
        // A quarter of the width at 3:4, with integer division first. A width of 720 gives 180 and
        // (180/3)*4 = 240. A width of 1000 gives 250 and 83*4 = 332.
        int width = screenWidth / 4;
        int height = (width / 3) * 4;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        avatarOne.setLayoutParams(params);
        avatarTwo.setLayoutParams(params);


        // Comment icon taps reach onClick, but no case matches their ids, so they have no effect.
        commentIconOne.setOnClickListener(this);
        avatarOne.setOnClickListener(this);
        commentIconTwo.setOnClickListener(this);
        avatarTwo.setOnClickListener(this);
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        // Starts with a cleared list; the null check in setTopics means no view changes here.
        setTopics(null);
    }

    /**
     * The list is stored first, so onClick always acts on the latest list, even one that fills no
     * views.
     */
    public void setTopics(List<BookItem3> topics) {
        this.topics = topics;
        if (topics != null && topics.size() > 0) {
            // With two or more topics, both slots are filled from indexes 0 and 1. The second slot
            // is made visible again in case an earlier one-item list hid it.
            if (topics.size() > 1) {
                unameOne.setText(topics.get(0).book_name);
                contentOne.setText(topics.get(0).content);
                commentCountOne.setText(String.valueOf(topics.get(0).count));
                Glide.with(activity)
                        .load(topics.get(0).image_url).apply(new RequestOptions().placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default_failed)).into(avatarOne);
                unameTwo.setText(topics.get(1).book_name);
                contentTwo.setText(topics.get(1).content);
                commentCountTwo.setText(String.valueOf(topics.get(1).count));
                Glide.with(activity)
                        .load(topics.get(1).image_url).apply(new RequestOptions().placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default_failed)).into(avatarTwo);
                secondLayout.setVisibility(View.VISIBLE);
            } else if (topics.size() <= 1) {
                unameOne.setText(topics.get(0).book_name);
                contentOne.setText(topics.get(0).content);
                commentCountOne.setText(String.valueOf(topics.get(0).count));
                Glide.with(activity)
                        .load(topics.get(0).image_url).apply(new RequestOptions().placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default_failed)).into(avatarOne);
                secondLayout.setVisibility(View.GONE);

            }

        }

    }

    @Override
    public void onClick(View view) {
        // The guard covers all cases. Avatar taps send bookInfo to the book detail screen, and
        // slot taps send the topic to the topic detail screen. All use request code 16.
        if (topics != null && topics.size() > 0) {
            switch (view.getId()) {
                case R.id.iv_hot_topic_user_two:
                    Intent intentTwo = new Intent();
                    intentTwo.putExtra("bookInfo", topics.get(1).bookInfo);
                    intentTwo.setClass(activity, BookDetailActivity.class);
                    activity.startActivityForResult(intentTwo, 16);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;

                case R.id.iv_hot_topic_user:
                    Intent intent = new Intent();
                    intent.putExtra("bookInfo", topics.get(0).bookInfo);
                    intent.setClass(activity, BookDetailActivity.class);
                    activity.startActivityForResult(intent, 16);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;

                case R.id.first:
                    // Reports an analytics event tagged "hot_topics" plus the slot before opening
                    // the topic with type 1.
                    Analytics.onEvent(activity, "hot_topics", "first");
                    Intent firstIntent = new Intent();
                    firstIntent.putExtra("topic", topics.get(0));
                    firstIntent.putExtra(FragmentTopicDiscuss.TYPE, 1);
                    firstIntent.setClass(activity, TopicDetailActivity.class);
                    activity.startActivityForResult(firstIntent, 16);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;

                case R.id.second:
                    Analytics.onEvent(activity, "hot_topics", "second");
                    Intent secondItent = new Intent();
                    // The BookItem3 itself travels as the "topic" extra, so it must be a type
                    // Intent extras accept.
                    secondItent.putExtra("topic", topics.get(1));
                    secondItent.putExtra(FragmentTopicDiscuss.TYPE, 1);
                    secondItent.setClass(activity, TopicDetailActivity.class);
                    activity.startActivityForResult(secondItent, 16);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;


            }
        }
    }

}
