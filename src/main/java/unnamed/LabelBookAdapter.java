/*
 * ListView adapter that shows books as rows of cover, name, category with author, and description.
 * setData swaps in a new list and refreshes the view. getView inflates a row only when no recycled
 * view is passed in. It keeps the row's four child views in a holder stored as the view's tag, so
 * reused rows skip findViewById.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrotia.bookv4.R;

import java.util.List;

/**
 * 我的书单：按用户兴趣标签推荐的书籍列表
 */
public class LabelBookAdapter extends BaseAdapter {
    private Context context;
    private List<BookInfo> books;

    public LabelBookAdapter(Context context, List<BookInfo> books) {
        this.context = context;
        this.books = books;
    }

    /**
     * Replaces the list reference without copying it; notifyDataSetChanged makes the list view
     * call getCount and getView again.
     */
    public void setData(List<BookInfo> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives;
        // getItem and getView still need a non-null list.
        return books != null ? books.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when setData reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelBookHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_adapter, parent, false);
            holder = new LabelBookHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_index_hot);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_index_name);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_index_type);
            holder.introText = (TextView) convertView.findViewById(R.id.tv_index_intro);
            convertView.setTag(holder);
        } else {
            holder = (LabelBookHolder) convertView.getTag();
        }
        BookInfo book = books.get(position);
        holder.nameText.setText(book.BookName);
        // Joins category and author with " | ", e.g. "A" and "B" give "A | B"; a null field prints
        // as "null" through string concatenation.
        holder.typeText.setText(book.FtypeName + " | " + book.Author);
        holder.introText.setText(book.Detail);
        // Glide shows img_default while loading and img_default_failed if the load fails; loading
        // into a recycled ImageView replaces the request made for its earlier row.
        Glide.with(context)
                .load(book.Webface)
                .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed))
                .into(holder.cover);
        return convertView;
    }

    class LabelBookHolder {
        ImageView cover;
        TextView nameText;
        TextView typeText;
        TextView introText;
    }
}
