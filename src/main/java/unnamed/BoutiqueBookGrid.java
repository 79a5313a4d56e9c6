/*
 * Connects a book grid and a few header views inside a supplied root view for one channel, chosen
 * by type. The constructor reads the screen width and finds the views. It creates a
 * FreeBookAdapter while books is still null, so the grid is empty until setBooks hands the same
 * list to both this class and the adapter. Grid taps and taps on three fixed header ids log an
 * analytics event picked by type and open BookDetailActivity for the chosen book with request code
 * 32021.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.widget.DollGridView;

import java.io.Serializable;
import java.util.List;

public class BoutiqueBookGrid implements View.OnClickListener {
  private DollGridView bookGrid;
  private FreeBookAdapter adapter;
  private Activity activity;
  private View rootView;
  private List<BookInfo> books;
  private ImageView freeIndexImage;
  private TextView hotTitleView;
  /**
   * Screen width in pixels, read from AppPaths in the constructor.
   */
  int screenWidth;
  /**
   * 0 精品 1 男生 2 女生 3 全部
   */
  private int type = 0;
  private TextView discount1View;
  private TextView discount2View;

  public BoutiqueBookGrid(Activity activity, View rootView, int type) {
    this.activity = activity;
    this.rootView = rootView;
    // Must be set before initViews, because the adapter, the click events and the header
    // visibility all depend on it.
    this.type = type;
    AppPaths paths = AppPaths.getInstance(activity);
    screenWidth = paths.getScreenWidth();
    initViews();
  }

  private void initViews() {
    bookGrid = (DollGridView) rootView.findViewById(R.id.gr_bookself);
    // books is null here; the adapter counts a null list as zero items until setBooks replaces it.
    adapter = new FreeBookAdapter(activity, books, type);
    bookGrid.setAdapter(adapter);
    bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // The event name follows type; values outside 0–3 log nothing but still open the book.
        if (type == 0) {
          Analytics.onEvent(activity, "click_boutique_free");
        } else if (type == 1) {
          Analytics.onEvent(activity, "click_male_sale");
        } else if (type == 2) {
          Analytics.onEvent(activity, "click_female_sale");
        } else if (type == 3) {
          Analytics.onEvent(activity, "click_all_sale");
        }
        Intent intent = new Intent();
        // Indexes this class's books, the same list the adapter displays, so positions line up.
        // The cast requires BookInfo to be Serializable.
        intent.putExtra("bookInfo", (Serializable) books.get(position));
        intent.setClass(activity, BookDetailActivity.class);
        // Started for a result with request code 32021, the same code used by onClick.
        activity.startActivityForResult(intent, 32021);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
      }
    });

    freeIndexImage = (ImageView) rootView.findViewById(R.id.tv_index_free);
    hotTitleView = (TextView) rootView.findViewById(R.id.tv_hot_title);

    discount1View = (TextView) rootView.findViewById(R.id.tv_discount1);
    discount2View = (TextView) rootView.findViewById(R.id.tv_discount2);
    int itemwidth = screenWidth / 4 / 3;

    // The non-boutique channels (type above 0) hide the hot title and show both discount labels
    // instead.
    if (type > 0) {
      hotTitleView.setVisibility(View.GONE);
      discount1View.setVisibility(View.VISIBLE);
      discount2View.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 绑定数据
   */
  public void setBooks(List<BookInfo> books) {
    // Keeps the same list reference that the adapter receives, so both click paths and the grid
    // see the same items.
    this.books = books;
    adapter.setBooks(this.books);
  }

  @Override
  public void onClick(View v) {
    int position = 0;
    // Each header id maps to slot 0, 1 or 2 with its own analytics label; any other id leaves
    // position at 0 and logs nothing.
    switch (v.getId()) {
      case R.id.iv_index_linearL1:
        // type 1 logs under the "all" event name, and every other type logs under "publish".
        if (type == 1) {
          Analytics.onEvent(activity, "click_boutique_all", "first");
        } else {
          Analytics.onEvent(activity, "click_boutique_publish", "first");
        }
        position = 0;
        break;
      case R.id.iv_index_linearL2:
        if (type == 1) {
          Analytics.onEvent(activity, "click_boutique_all", "second");
        } else {
          Analytics.onEvent(activity, "click_boutique_publish", "second");
        }
        position = 1;
        break;
      case R.id.iv_index_linearL3:
        if (type == 1) {
          Analytics.onEvent(activity, "click_boutique_all", "third");
        } else {
          Analytics.onEvent(activity, "click_boutique_publish", "third");
        }
        position = 2;
        break;
      default:
        break;
    }

    // Opens the detail screen only when the list is long enough and the slot is non-null, so taps
    // before setBooks do nothing.
    if (books != null && books.size() > position && books.get(position) != null) {
      Intent intent = new Intent();
      intent.putExtra("bookInfo", books.get(position));
      intent.setClass(activity, BookDetailActivity.class);
      activity.startActivityForResult(intent, 32021);
      activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }
  }

}
