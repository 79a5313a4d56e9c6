/*
 * Drives three keyword tiles in a root view. The constructor sizes each tile's text view to a
 * third of the width left after three 16dp margins. bindData registers the tile clicks and takes
 * the keywords from the first book. A tap logs an event named by type and slot, then either opens
 * the search screen with the keyword text, when book_id is "0", or opens the book detail screen
 * with a BookInfo carrying only the id.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookSearchNewActivity;

import java.util.List;

public class SearchKeywordController implements View.OnClickListener {
  private Activity activity;
  private View rootView;
  private List<BookInfo> books;
  private List<KeywordInfo> keywords;
  private TextView keyword1View;
  private TextView keyword2View;
  private TextView keyword3View;

  private RelativeLayout layout1;
  private RelativeLayout layout2;
  private RelativeLayout layout3;

  /**
   * Screen width in pixels from AppPaths, used only to size the tiles.
   */
  int screenWidth;
  /**
   * 0 男生 1 女生 2 全部 3 排行
   */
  private int type = 0;

  public SearchKeywordController(Activity activity, View rootView, int type) {
    this.activity = activity;
    this.rootView = rootView;
    this.type = type;
    AppPaths paths = AppPaths.getInstance(activity);
    screenWidth = paths.getScreenWidth();
    initViews();
  }

  private void initViews() {
    keyword1View = (TextView) rootView.findViewById(R.id.key_word1);
    keyword2View = (TextView) rootView.findViewById(R.id.key_word2);
    keyword3View = (TextView) rootView.findViewById(R.id.key_word3);

    layout1 = (RelativeLayout) rootView.findViewById(R.id.key_layout1);
    layout2 = (RelativeLayout) rootView.findViewById(R.id.key_layout2);
    layout3 = (RelativeLayout) rootView.findViewById(R.id.key_layout3);


    // Width left after three dp_16 gaps, split three ways; if dp_16 resolves to 48 px on a 1080 px
    // screen, (1080 - 144) / 3 = 312 wide and 104 high.
    int itemwidth = (screenWidth
        - activity.getResources().getDimensionPixelSize(R.dimen.dp_16)
        - activity.getResources().getDimensionPixelSize(R.dimen.dp_16)
        - activity.getResources().getDimensionPixelSize(R.dimen.dp_16)) / 3;
    int itemheight = itemwidth / 3;
    // One params object is shared by all three text views, so the tiles stay the same size.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemwidth, itemheight);
    keyword1View.setLayoutParams(params);
    keyword2View.setLayoutParams(params);
    keyword3View.setLayoutParams(params);

  }

  /**
   * 绑定数据
   */
  public void bindData(List<BookInfo> books) {
    this.books = books;
    // Listeners are set before the empty check, so tiles are tappable even without data; onClick
    // guards against missing keywords.
    layout1.setOnClickListener(this);
    layout2.setOnClickListener(this);
    layout3.setOnClickListener(this);
    if (books == null || books.size() <= 0) {
      return;
    }

    // Only the first book's keywords are used. An empty or null list returns earlier and leaves
    // keywords and the texts as a prior call set them.
    keywords = books.get(0).Keywords;
    if (keywords == null) {
      return;
    }

    // Slots beyond the keyword count show empty text through getKeyword.
    keyword1View.setText(getKeyword(0));
    keyword2View.setText(getKeyword(1));
    keyword3View.setText(getKeyword(2));
  }

  private String getKeyword(int position) {
    // Returns "" when the slot is past the end or null, for example slot 2 of a two-item list.
    return keywords.size() > position && keywords.get(position) != null ? keywords.get(position).keyword
        : "";
  }

  @Override
  public void onClick(View v) {
    int position = 0;
    // Each layout id maps to slot 0–2; other ids fall through with slot 0 and no event.
    switch (v.getId()) {
      case R.id.key_layout1:
        // The event label combines type and slot; types outside 0–3 log nothing.
        if (type == 0) {
          Analytics.onEvent(activity, "search_tag", "maletag_1");
        } else if (type == 1) {
          Analytics.onEvent(activity, "search_tag", "femaletag_1");
        } else if (type == 2) {
          Analytics.onEvent(activity, "search_tag", "alltag_1");
        } else if (type == 3) {
          Analytics.onEvent(activity, "search_tag", "rankinglisttag_1");
        }
        position = 0;
        break;
      case R.id.key_layout2:
        if (type == 0) {
          Analytics.onEvent(activity, "search_tag", "maletag_2");
        } else if (type == 1) {
          Analytics.onEvent(activity, "search_tag", "femaletag_2");
        } else if (type == 2) {
          Analytics.onEvent(activity, "search_tag", "alltag_2");
        } else if (type == 3) {
          Analytics.onEvent(activity, "search_tag", "rankinglisttag_2");
        }
        position = 1;
        break;
      case R.id.key_layout3:
        if (type == 0) {
          Analytics.onEvent(activity, "search_tag", "maletag_3");
        } else if (type == 1) {
          Analytics.onEvent(activity, "search_tag", "femaletag_3");
        } else if (type == 2) {
          Analytics.onEvent(activity, "search_tag", "alltag_3");
        } else if (type == 3) {
          Analytics.onEvent(activity, "search_tag", "rankinglisttag_3");
        }
        position = 2;
        break;
      default:
        break;
    }

    // Navigation happens only when the tapped slot holds a keyword.
    if (keywords != null && keywords.size() > position && keywords.get(position) != null) {
      // book_id "0" means a plain search keyword, otherwise it points to a book
      if (keywords.get(position).book_id.equals("0")) {
        Intent i = new Intent(activity, BookSearchNewActivity.class);
        i.putExtra("keyword", getKeyword(position));
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
      } else {
        Intent intent = new Intent();
        BookInfo bookInfo = new BookInfo();
        // book_id must parse as an integer here, or the tap throws NumberFormatException.
        bookInfo.BookId = Integer.parseInt(keywords.get(position).book_id);
        intent.putExtra("bookInfo", bookInfo);
        intent.setClass(activity, BookDetailActivity.class);
        // Plain startActivity, unlike the grid's detail launch, so no result comes back to this
        // screen.
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
      }
    }
  }
}
