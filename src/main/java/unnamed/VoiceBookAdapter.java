/*
 * Feeds a list of audio books. Each cell has a square cover at a quarter of the screen width, the
 * name, "type | author", and a line built from AudioCount by a string resource. A cover is fetched
 * through Glide only when Webface is non-empty; otherwise the default image is set directly.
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
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class VoiceBookAdapter extends BaseAdapter {
  private Context context;
  private List<BookInfo> books;

  public VoiceBookAdapter(Context cts, List<BookInfo> books) {
    this.context = cts;
    this.books = books;
    AppPaths paths = AppPaths.getInstance(context);
    // Read once here and used to size covers when cells are inflated.
    screenWidth = paths.getScreenWidth();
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
    VoiceBookHolder holder = null;
    if (view == null) {
      holder = new VoiceBookHolder();
      view = LayoutInflater.from(context).inflate(R.layout.item_boutique_voice, parent, false);
      holder.coverView = (ImageView) view.findViewById(R.id.iv_index_hot);
      holder.nameView = (TextView) view.findViewById(R.id.tv_index_name);
      holder.typeView = (TextView) view.findViewById(R.id.tv_index_type);
      holder.introView = (TextView) view.findViewById(R.id.tv_index_intro);
      // With 1080 px the cover is a 270 × 270 square, since width and height both use itemwidth.
      int itemwidth = screenWidth / 4;
      int itemheight = itemwidth / 3;
      ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
      params.width = itemwidth;
      params.height = itemwidth;
      holder.coverView.setLayoutParams(params);
      view.setTag(holder);
    } else {
      holder = (VoiceBookHolder) view.getTag();
    }

    BookInfo book = books.get(position);
    holder.nameView.setText(book.BookName);
    // Plain concatenation, so a null type name or author shows as "null".
    holder.typeView.setText(book.FtypeName + " | " + book.Author);
    // AudioCount is passed as a string into the boutique_menu_count format.
    holder.introView.setText(context.getString(R.string.boutique_menu_count, "" + book.AudioCount));
    if (book.Webface != null && !book.Webface.equals("")) {
      Glide.with(context)
          .load(book.OldimgUrl)
          .apply(new RequestOptions()
              .placeholder(R.drawable.img_default)
              .error(R.drawable.img_default)
          ).into(holder.coverView);
    } else {
      // Set explicitly so a recycled row doesn't keep the previous book's cover.
      holder.coverView.setImageResource(R.drawable.img_default);
    }

    return view;
  }

  /**
   * Caches the row's views in its tag so recycled rows skip findViewById.
   */
  class VoiceBookHolder {
    public TextView nameView;
    public TextView typeView;
    public TextView introView;
    public ImageView coverView;

    private VoiceBookHolder() {}
  }

  /**
   * Screen width in pixels, set in the constructor.
   */
  int screenWidth;
}
