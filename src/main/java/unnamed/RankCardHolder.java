/*
 * Shows the top three cover images of a rank list in one card and opens the ranking screen when
 * the card is tapped. The constructor looks up the views and registers the card layout for clicks.
 * bindRanks stores the list and loads covers for indexes 0 to 2, and getWebface returns empty text
 * for slots the list does not fill.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.RankActivity;

import java.util.List;

/**
 * 榜单列表控制类
 */
public class RankCardHolder implements View.OnClickListener {

    private Activity activity;
    private View view;

    private ImageView rankIcon1;
    private ImageView rankIcon2;
    private ImageView rankIcon3;
    private TextView rankText;

    private int rankType;

    public RankCardHolder(Activity activity, View rootView, int rankType) {
        this.activity = activity;
        this.view = rootView;
        this.rankType = rankType;

        initViews();
    }

    private void initViews() {
        rankIcon1 = (ImageView) view.findViewById(R.id.icon1);
        rankIcon2 = (ImageView) view.findViewById(R.id.icon2);
        rankIcon3 = (ImageView) view.findViewById(R.id.icon3);
        rankText = (TextView) view.findViewById(R.id.rank_tv);
        view.findViewById(R.id.layout).setOnClickListener(this);
    }

    /**
     * Set by bindRanks and read by getWebface. ranks must be non-null, because getWebface calls
     * size on it.
     */
    private List<BookInfo> rankList;
    public void bindRanks(List<BookInfo> ranks) {
        this.rankList = ranks;

        // While loading, the default image shows; a failed load shows a separate failure image
        // instead of the placeholder.
        Glide.with(activity)
                .load(getWebface(0))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default_failed))
                .into(rankIcon1);

        Glide.with(activity)
                .load(getWebface(1))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.img_default)
                .error(R.drawable.img_default_failed))
                .into(rankIcon2);

        Glide.with(activity)
                .load(getWebface(2))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default_failed))
                .into(rankIcon3);
    }

    /**
     * For example, with two ranks, index 2 returns an empty string instead of throwing.
     */
    private String getWebface(int index) {
        if (rankList.size() > index && rankList.get(index) != null) {
            return rankList.get(index).Webface;
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // The card layout is the only registered click target. The ranking screen opens with
        // rank_sort 7 and no result request.
        if (v.getId() == R.id.layout) {
            Analytics.onEvent(activity, "click_recommendlist");

            Intent intent = new Intent(activity, RankActivity.class);
            intent.putExtra("rank_sort", 7);
            activity.startActivity(intent);
        }
    }
}
