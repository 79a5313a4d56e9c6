/*
 * Feeds a ranked book list whose covers are a fifth of the screen width with a 4:3 height. Each
 * cell shows the name, the author and a rank badge for the first three positions, and its cover
 * comes through Glide. The list is fixed at construction, and a null list counts as zero items.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class OriBookAdapter extends BaseAdapter {
  private Context context;
  private List<BookInfo> books;
  private int type;

  public OriBookAdapter(Context cts, List<BookInfo> books, int type) {
    this.context = cts;
    this.books = books;
    this.type = type;
    AppPaths paths = AppPaths.getInstance(context);
    // With 1080 px: 1080 / 5 = 216 wide and 216 / 3 * 4 = 288 high; the division before the
    // multiplication truncates.
    columnWidth = (int) (paths.getScreenWidth() / 5);
    itemHeight = (int) (columnWidth / 3 * 4);
  }

  @Override
  public int getCount() {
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
    OriBookHolder holder = null;
    if (view == null) {
      holder = new OriBookHolder();
      view = LayoutInflater.from(context).inflate(R.layout.boutique_ori_book_item, parent, false);
      holder.cover = (ImageView) view.findViewById(R.id.iv_index_limit_free_1);
      holder.nameView = (TextView) view.findViewById(R.id.textView1);
      // The author is written into the view with the tv_price_now id in this layout.
      holder.authorView = (TextView) view.findViewById(R.id.tv_price_now);
      holder.layout = (RelativeLayout) view.findViewById(R.id.iv_index_lay1);
      holder.rankIcon = (ImageView) view.findViewById(R.id.iv_img);

      // Cover size is applied once at inflation and survives recycling.
      ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
      params.width = columnWidth;
      params.height = itemHeight;
      holder.cover.setLayoutParams(params);
      view.setTag(holder);
    } else {
      holder = (OriBookHolder) view.getTag();
    }

    BookInfo book = books.get(position);
    holder.nameView.setText(book.BookName);
    holder.authorView.setText(book.Author);
    // Positions 0–2 get the first, second and third badges. Later positions hide it, so a recycled
    // view never keeps a stale badge.
    if (position == 0) {
      holder.rankIcon.setVisibility(View.VISIBLE);
      holder.rankIcon.setImageResource(R.drawable.icon_ori_first);
    } else if (position == 1) {
      holder.rankIcon.setVisibility(View.VISIBLE);
      holder.rankIcon.setImageResource(R.drawable.icon_ori_second);
    } else if (position == 2) {
      holder.rankIcon.setVisibility(View.VISIBLE);
      holder.rankIcon.setImageResource(R.drawable.icon_ori_third);
    } else {
      holder.rankIcon.setVisibility(View.GONE);
    }

    // Loads Webface with img_default as the placeholder and img_default_failed on error.
    Glide.with(context)
        .load(book.Webface)
        .apply(new RequestOptions()
            .placeholder(R.drawable.img_default)
            .error(R.drawable.img_default_failed)
        ).into(holder.cover);
    return view;
  }

  class OriBookHolder {
    ImageView cover;
    ImageView rankIcon;
    TextView nameView;
    TextView authorView;
    RelativeLayout layout;
  }

  /**
   * Set in the constructor from the screen width and used only when inflating new views.
   */
  private int columnWidth;
  private int itemHeight;
}
