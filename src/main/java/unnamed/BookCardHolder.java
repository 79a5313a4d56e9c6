/*
 * Fills one book card with a single MonthArea. The constructor looks up the card's child views
 * once, and bind copies price, title, original price, end date and notes into them, marks the buy
 * button as bought when is_buy is "1", and loads the cover with Glide.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

public class BookCardHolder implements View.OnClickListener {

    private Activity activity;
    private View rootView;

    private ImageView cover;
    private RelativeLayout layout;
    private TextView priceView;
    private TextView titleView;
    private TextView oldPriceView;
    private TextView dateView;
    private TextView detailView;
    private TextView buyButton;

    public BookCardHolder(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        initViews();
    }

    private void initViews() {
        cover = (ImageView) rootView.findViewById(R.id.iv_book);
        layout = (RelativeLayout) rootView.findViewById(R.id.layout1);
        priceView = (TextView) rootView.findViewById(R.id.price1);
        titleView = (TextView) rootView.findViewById(R.id.title1);
        oldPriceView = (TextView) rootView.findViewById(R.id.price_delete1);
        dateView = (TextView) rootView.findViewById(R.id.date1);
        detailView = (TextView) rootView.findViewById(R.id.detail1);
        buyButton = (TextView) rootView.findViewById(R.id.bt_buy_now);

        // 原价加删除线
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Holds the last book passed to bind. A null argument leaves this field and every view
     * unchanged.
     */
    private MonthArea book;
    public void bind(MonthArea book) {
        if (book != null) {
            this.book = book;

            // Price and original price use the same price_text format string with the field as its
            // argument; the end time goes through out_of_date.
            priceView.setText(activity.getString(R.string.price_text, book.price));
            titleView.setText(book.title);
            oldPriceView.setText(activity.getString(R.string.price_text, book.ogprice));
            dateView.setText(activity.getString(R.string.out_of_date, book.order_end_time));
            detailView.setText(book.apknotes);
            // Only the purchased case touches the button: it is disabled, shown selected and given
            // the had_buy label. Any other is_buy value makes no change here, so a reused card
            // keeps its earlier button state.
            if ("1".equals(book.is_buy)) {
                buyButton.setEnabled(false);
                buyButton.setSelected(true);
                buyButton.setText(R.string.had_buy);
            }

            // The default image shows while the cover loads and also replaces it if loading fails.
            Glide.with(activity)
                    .load(book.wap_pic)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.img_default)
                            .error(R.drawable.img_default))
                    .into(cover);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
