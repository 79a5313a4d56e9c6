/*
 * Drives a card that shows up to three monthly books side by side and opens the detail screen for
 * whichever one is tapped. The constructor looks up all views and applies the mode chosen by the
 * caller: mode 1 keeps all three slots and hides the more-month link and divider, while mode 2
 * hides the third slot. bindBooks stores the list and fills each slot through index-based getters.
 * The getters fall back to empty text when the list is shorter than the slot. onClick reads the
 * same stored list, so taps do nothing until bindBooks has received a non-null list.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.MonthDetailActivity;

import java.util.List;

public class MonthlyBooksHolder implements View.OnClickListener {

    private Activity activity;
    private View rootView;

    private ImageView cover1;
    private ImageView cover2;
    private ImageView cover3; // 如果是当前月,显示三本,如果是其它有效月,显示两本
    private ImageView hotIcon;
    private RelativeLayout bookLayout1;
    private RelativeLayout bookLayout2;
    private RelativeLayout bookLayout3;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView price1;
    private TextView price2;
    private TextView price3;
    private TextView oldPrice1;
    private TextView oldPrice2;
    private TextView oldPrice3;
    private TextView date1;
    private TextView date2;
    private TextView date3;
    private TextView detail1;
    private TextView detail2;
    private TextView detail3;
    private TextView moreMonth;
    private TextView titleText;
    private View divider;
    private ImageView unbuyIcon1;
    private ImageView unbuyIcon2;
    private ImageView unbuyIcon3;

    private int mode; // 数据模式: 1 当前月, 2 其它有效时间的月

    /**
     * cardType is stored as mode before initViews runs, because initViews branches on it.
     */
    public MonthlyBooksHolder(Activity activity, View rootView, int cardType) {
        this.activity = activity;
        this.rootView = rootView;
        this.mode = cardType;
        this.initViews();
    }

    private void initViews() {
        cover1 = (ImageView) rootView.findViewById(R.id.iv_book);
        cover2 = (ImageView) rootView.findViewById(R.id.iv_book1);
        cover3 = (ImageView) rootView.findViewById(R.id.iv_book2);
        hotIcon = (ImageView) rootView.findViewById(R.id.tv_hot_new_xs);
        bookLayout1 = (RelativeLayout) rootView.findViewById(R.id.layout1);
        bookLayout2 = (RelativeLayout) rootView.findViewById(R.id.layout2);
        bookLayout3 = (RelativeLayout) rootView.findViewById(R.id.layout3);
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        price1 = (TextView) rootView.findViewById(R.id.price1);
        price2 = (TextView) rootView.findViewById(R.id.price2);
        price3 = (TextView) rootView.findViewById(R.id.price3);
        title1 = (TextView) rootView.findViewById(R.id.title1);
        title2 = (TextView) rootView.findViewById(R.id.title2);
        title3 = (TextView) rootView.findViewById(R.id.title3);
        oldPrice1 = (TextView) rootView.findViewById(R.id.price_delete1);
        oldPrice2 = (TextView) rootView.findViewById(R.id.price_delete2);
        oldPrice3 = (TextView) rootView.findViewById(R.id.price_delete3);
        date1 = (TextView) rootView.findViewById(R.id.date1);
        date2 = (TextView) rootView.findViewById(R.id.date2);
        date3 = (TextView) rootView.findViewById(R.id.date3);
        detail1 = (TextView) rootView.findViewById(R.id.detail1);
        detail2 = (TextView) rootView.findViewById(R.id.detail2);
        detail3 = (TextView) rootView.findViewById(R.id.detail3);
        moreMonth = (TextView) rootView.findViewById(R.id.more_month);
        divider = rootView.findViewById(R.id.line);
        unbuyIcon1 = (ImageView) rootView.findViewById(R.id.iv_unbuy);
        unbuyIcon2 = (ImageView) rootView.findViewById(R.id.iv_unbuy1);
        unbuyIcon3 = (ImageView) rootView.findViewById(R.id.iv_unbuy2);

        // 原价加删除线
        oldPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPrice3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // The three book slots and the more-month link all route to this holder's onClick, which
        // picks the action by view id.
        bookLayout1.setOnClickListener(this);
        bookLayout2.setOnClickListener(this);
        bookLayout3.setOnClickListener(this);
        moreMonth.setOnClickListener(this);

        // Any mode other than 1 or 2 leaves the layout as inflated, with all three slots, the link
        // and the divider visible.
        if (mode == 1) {
            moreMonth.setVisibility(View.GONE);
            hotIcon.setImageResource(R.drawable.icon_month_now);
            titleText.setText(R.string.now_month_text);
            divider.setVisibility(View.GONE);
        } else if (mode == 2) {
            bookLayout3.setVisibility(View.GONE);
            hotIcon.setImageResource(R.drawable.icon_other_month);
            titleText.setText(R.string.other_month_text);
        }
    }

    @Override
    public void onClick(View v) {
        // Each slot opens MonthDetailActivity with the book at the matching list index, and the
        // size check ensures that index exists. For example, with two books a tap on layout3 fails
        // size > 2 and is ignored.
        switch (v.getId()) {
            case R.id.layout1:
                if (books != null && books.size() > 0) {
                    Analytics.onEvent(activity, "click_monthly");

                    Intent intent = new Intent(activity, MonthDetailActivity.class);
                    intent.putExtra("data", books.get(0));
                    // The detail screen's result comes back to the hosting activity's
                    // onActivityResult under request code 13201.
                    activity.startActivityForResult(intent, 13201);
                    // The transition override is called right after the start call so that it
                    // applies to this launch.
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;
            case R.id.layout2:
                if (books != null && books.size() > 1) {
                    Analytics.onEvent(activity, "click_monthly");

                    Intent intent = new Intent(activity, MonthDetailActivity.class);
                    intent.putExtra("data", books.get(1));
                    activity.startActivityForResult(intent, 13201);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;
            case R.id.layout3:
                if (books != null && books.size() > 2) {
                    Analytics.onEvent(activity, "click_monthly");

                    Intent intent = new Intent(activity, MonthDetailActivity.class);
                    intent.putExtra("data", books.get(2));
                    activity.startActivityForResult(intent, 13201);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Last list given to bindBooks, shared by reference with the getters and onClick.
     */
    private List<MonthArea> books;
    public void bindBooks(List<MonthArea> books) {
        // A null list leaves the previous books and views untouched. All three slots are filled in
        // either mode; in mode 2 the third slot is hidden but still receives its data.
        if (books != null) {
            this.books = books;
            title1.setText(getTitle(0));
            title2.setText(getTitle(1));
            title3.setText(getTitle(2));
            price1.setText(getPrice(0));
            price2.setText(getPrice(1));
            price3.setText(getPrice(2));
            oldPrice1.setText(getOldPrice(0));
            oldPrice2.setText(getOldPrice(1));
            oldPrice3.setText(getOldPrice(2));
            date1.setText(getDate(0));
            date2.setText(getDate(1));
            date3.setText(getDate(2));
            detail1.setText(getDetail(0));
            detail2.setText(getDetail(1));
            detail3.setText(getDetail(2));

            // A missing book counts as not bought, so its unbuy icon stays visible.
            unbuyIcon1.setVisibility(getUnbuyVisibility(0));
            unbuyIcon2.setVisibility(getUnbuyVisibility(1));
            unbuyIcon3.setVisibility(getUnbuyVisibility(2));

            // Each cover uses the default image both as the placeholder and as the error image.
            Glide.with(activity).load(getCoverUrl(0)).apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default)).into(cover1);
            Glide.with(activity).load(getCoverUrl(1)).apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default)).into(cover2);
            Glide.with(activity).load(getCoverUrl(2)).apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default)).into(cover3);
        }
    }

    /**
     * Returns GONE only when the slot holds a book whose is_buy is "1". An out-of-range index, a
     * null book or any other value yields VISIBLE.
     */
    private int getUnbuyVisibility(int index) {
        if (books.size() > index && books.get(index) != null) {
            if ("1".equals(books.get(index).is_buy)) {
                return View.GONE;
            } else {
                return View.VISIBLE;
            }
        }
        return View.VISIBLE;
    }

    /**
     * An out-of-range or null entry gives an empty string instead of throwing. bindBooks relies on
     * this for lists shorter than three.
     */
    private String getCoverUrl(int index) {
        if (books.size() > index && books.get(index) != null) {
            return books.get(index).wap_pic;
        }
        return "";
    }

    /**
     * Uses the same bounds and null guard as the other getters. For example, with a one-element
     * list, indexes 1 and 2 return empty text.
     */
    private String getDetail(int index) {
        if (books.size() > index) {
            MonthArea book = books.get(index);
            if (book != null) {
                return book.apknotes;
            }
        }
        return "";
    }

    private String getDate(int index) {
        if (books.size() > index) {
            MonthArea book = books.get(index);
            if (book != null) {
                return book.order_end_time;
            }
        }
        return "";
    }

    /**
     * Formats ogprice through price_text just as getPrice does; the strike-through set in
     * initViews marks this value as the original price.
     */
    private String getOldPrice(int index) {
        if (books.size() > index) {
            MonthArea book = books.get(index);
            if (book != null) {
                return activity.getString(R.string.price_text, book.ogprice);
            }
        }
        return "";
    }

    /**
     * A missing slot gives an empty title rather than leaving the previous binding's text in
     * place.
     */
    private String getTitle(int index) {
        if (books.size() > index) {
            MonthArea book = books.get(index);
            if (book != null) {
                return book.title;
            }
        }
        return "";
    }

    /**
     * The current price goes through the same price_text format as the original price.
     */
    private String getPrice(int index) {
        if (books.size() > index) {
            MonthArea book = books.get(index);
            if (book != null) {
                return activity.getString(R.string.price_text, book.price);
            }
        }
        return "";
    }
}
