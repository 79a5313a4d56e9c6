/*
 * Feeds a three-column book grid. The constructor sizes covers to a quarter of the screen width
 * with a 4:3 height, and setBooks replaces the list and redraws. Each cell is placed left, centre
 * or right by its column. It shows the name and two price strings whose styling depends on type,
 * and its cover is loaded through Glide.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class FreeBookAdapter extends BaseAdapter {
  private Context context;
  private List<BookInfo> books;
  private int type;

  public FreeBookAdapter(Context cts, List<BookInfo> books, int type) {
    this.context = cts;
    this.books = books;
    this.type = type;
    AppPaths paths = AppPaths.getInstance(context);
    // Integer arithmetic: a width of 1080 gives 270 wide and 270 / 3 * 4 = 360 high; dividing
    // first truncates, so 1000 gives 250 and 83 * 4 = 332.
    columnWidth = (int) (paths.getScreenWidth() / 4);
    itemHeight = (int) (columnWidth / 3 * 4);
  }

  public void setBooks(List<BookInfo> books) {
    this.books = books;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // A null list yields zero cells, so the grid can be bound before data arrives.
    return books != null ? books.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return books.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    FreeBookHolder holder = null;
    if (view == null) {
      holder = new FreeBookHolder();
      view = LayoutInflater.from(context).inflate(R.layout.boutique_free_book_item, parent, false);
      holder.cover = (ImageView) view.findViewById(R.id.iv_index_limit_free_1);
      holder.nameView = (TextView) view.findViewById(R.id.textView1);
      holder.priceNowView = (TextView) view.findViewById(R.id.tv_price_now);
      holder.priceBeforeView = (TextView) view.findViewById(R.id.tv_price_before);
      holder.layout = (RelativeLayout) view.findViewById(R.id.iv_index_lay1);
      // Cover size is set only at inflation; recycled views keep these params.
      ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
      params.width = columnWidth;
      params.height = itemHeight;
      holder.cover.setLayoutParams(params);
      view.setTag(holder);
    } else {
      holder = (FreeBookHolder) view.getTag();
    }
    // A fresh params object per bind, with the alignment chosen by column; position 4 gives 4 % 3
    // = 1, so it is centred.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(columnWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
    int ri = position % 3;
    if (ri == 0) {
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    } else if (ri == 1) {
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    } else if (ri == 2) {
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    BookInfo book = books.get(position);
    holder.layout.setLayoutParams(params);
    holder.nameView.setText(book.BookName);
    // Type 0 shows a current price of 0 and the struck-through original price. setFlags replaces
    // all paint flags with only strike-through.
    if (type == 0) {
      holder.priceNowView.setText(context.getString(R.string.boutique_free_price, 0));
      holder.priceBeforeView.setText(context.getString(R.string.boutique_free_price, book.ogprice));
      holder.priceBeforeView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);


    } else {
      // Other types use the discount format, strike through and grey out priceNowView with 0, and
      // colour priceBeforeView, which holds ogprice.
      holder.priceNowView.setText(context.getString(R.string.channel_discount, 0));
      holder.priceBeforeView.setText(context.getString(R.string.channel_discount, book.ogprice));
      holder.priceNowView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
      holder.priceNowView.setTextColor(context.getResources().getColor(R.color._999999));
      holder.priceBeforeView.setTextColor(context.getResources().getColor(R.color.color_title_bar));
    }
    // Shows img_default while loading and img_default_failed if the load fails.
    Glide.with(context)
        .load(book.Webface)
        .apply(new RequestOptions()
            .placeholder(R.drawable.img_default)
            .error(R.drawable.img_default_failed)
        ).into(holder.cover);
    return view;
  }

  class FreeBookHolder {
    ImageView cover;
    TextView nameView;
    TextView priceNowView;
    TextView priceBeforeView;
    RelativeLayout layout;
  }

  /**
   * Filled once in the constructor from the screen width and used for every inflated cell.
   */
  private int columnWidth;
  private int itemHeight;
}
