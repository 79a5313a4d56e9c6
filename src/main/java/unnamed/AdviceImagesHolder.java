/*
 * Shows two side-by-side promo images inside an existing row view. The constructor reads the
 * screen width and sizes both ImageViews. setItems loads the first two list entries into them with
 * Glide. A tap logs an analytics event chosen by the type given at construction, then opens a
 * detail screen for the tapped entry. The holder keeps the list from the last setItems call, so
 * clicks use that list; before any call, a tap only logs.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;

public class AdviceImagesHolder implements View.OnClickListener {
    private View itemView;
    private Activity activity;
    private List<BookInfo> items;
    private ImageView imageOne;
    private ImageView imageTwo;
    /**
     * Selects which analytics event a click sends. Values 1 to 4 have events; any other value
     * sends none but still navigates.
     */
    private int type;
    int screenWidth;

    public AdviceImagesHolder(Activity activity, View view, int type) {
        this.activity = activity;
        itemView = view;
        this.type = type;
        // The screen width must be read before initViews, which uses it to size the images.
        screenWidth = AppPaths.getInstance(activity).getScreenWidth();
        initViews();

    }

    /**
     * 初始化
     */
    private void initViews() {

        imageOne = (ImageView) itemView.findViewById(R.id.tv_advice_one);
        imageTwo = (ImageView) itemView.findViewById(R.id.tv_advice_two);

        imageOne.setOnClickListener(this);
        imageTwo.setOnClickListener(this);


        // Width is the screen width minus three 10dp gaps, split in two, with integer division.
        // For example, a 1080px screen with dp_10 = 30px gives (1080 - 90) / 2 = 495px wide and
        // 247px high.
        int w = (screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.dp_10)
                - activity.getResources().getDimensionPixelSize(R.dimen.dp_10)
                - activity.getResources().getDimensionPixelSize(R.dimen.dp_10)) / 2;
        int h = w / 2;

        // Both views share one LayoutParams instance, so they always get the same 2:1 box, and
        // FIT_XY stretches each image to fill that box exactly.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
        imageOne.setLayoutParams(layoutParams);
        imageTwo.setLayoutParams(layoutParams);

        imageOne.setScaleType(ImageView.ScaleType.FIT_XY);
        imageTwo.setScaleType(ImageView.ScaleType.FIT_XY);

    }

    public void setItems(List<BookInfo> items) {
        this.items = items;
        // Each view loads from its own index, 0 or 1, so any entries after the second are never
        // shown.
        Glide.with(activity).load(getImageUrl(0)).apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)).into(imageOne);
        Glide.with(activity).load(getImageUrl(1)).apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)).into(imageTwo);
    }

    /**
     * Returns the image URL of entry i. It returns an empty string when the list is null or empty,
     * too short for i, or holds null at i; for example, a one-item list gives an empty string for
     * i = 1.
     */
    private String getImageUrl(int i) {
        if (items == null || items.size() == 0) {
            return "";
        } else if (items.size() > i && items.get(i) != null) {
            return items.get(i).imgUrl;
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // index is 0 for the first image and 1 for the second. Any other view id keeps 0.
        int index = 0;
        switch (v.getId()) {
            case R.id.tv_advice_one:
                // Types 3 and 4 send the same event for either image, while types 1 and 2 pass
                // "first" or "second" to tell the images apart.
                if (type == 1) {
                    Analytics.onEvent(activity, "pic_male_focus", "first");
                } else if (type == 2) {
                    Analytics.onEvent(activity, "pic_female_focus", "first");
                } else if (type == 3) {
                    Analytics.onEvent(activity, "click_total_all_book");
                } else if (type == 4) {
                    Analytics.onEvent(activity, "click_total_publish_book");
                }
                index = 0;
                break;
            case R.id.tv_advice_two:
                if (type == 1) {
                    Analytics.onEvent(activity, "pic_male_focus", "second");
                } else if (type == 2) {
                    Analytics.onEvent(activity, "pic_female_focus", "second");
                } else if (type == 3) {
                    Analytics.onEvent(activity, "click_total_all_book");
                } else if (type == 4) {
                    Analytics.onEvent(activity, "click_total_publish_book");
                }
                index = 1;
                break;
        }
        // Navigation happens only when the list holds a non-null entry at the tapped index, so a
        // tap on an image with no data just logs.
        if (items != null && items.size() > index && items.get(index) != null) {
            Intent intent = new Intent();
            intent.putExtra("bookInfo", items.get(index));
            intent.setClass(activity, BookDetailActivity.class);
            // startActivityForResult lets the hosting activity receive the detail screen's result.
            // The transition override follows the start call so it applies to this launch.
            activity.startActivityForResult(intent, 32021);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }
}
