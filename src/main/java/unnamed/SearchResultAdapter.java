/*
 * Binds search results to rows showing name, author, a cover and a detail line. Rows of dependType
 * 1 get a fixed cover drawable and the publisher name. All other rows load their cover URL through
 * Glide and show the Detail text.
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

public class SearchResultAdapter extends BaseAdapter {

	/** 上下文 **/
	private Context context;
	/** 搜索结果数据集合 **/
	private List<SearchBook> results;

	public SearchResultAdapter(Context context,List<SearchBook> results) {
		this.context = context;
		this.results = results;
	}

	public void reset(){
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SearchViewHolder holder = null;

		if (convertView == null) {
			holder = new SearchViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_book_search, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_search_item_book_name);
			holder.authorText = (TextView) convertView
					.findViewById(R.id.tv_search_item_author);
			holder.coverImage = (ImageView) convertView
					.findViewById(R.id.iv_search_item);
			holder.updateText = (TextView) convertView
					.findViewById(R.id.tv_search_item_update);
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}

		SearchBook book = results.get(position);
		holder.nameText.setText(book.BookName);
		holder.authorText.setText(book.Author);

		// The detail line is set in both branches, so recycled rows never keep a previous book's
		// text.
		if (book.dependType == 1) {
			holder.coverImage.setImageResource(R.drawable.seach_super_book);
			holder.updateText.setText(book.PublishName);
		} else {
			holder.updateText.setText(book.Detail);
			// The same drawable is used for placeholder and error, so a failed load looks like a
			// load still in progress.
			Glide
					.with(context)
					.load(book.Webface)
					.apply(new RequestOptions().placeholder(R.drawable.img_default_2).error(R.drawable.img_default_2))
					.into(holder.coverImage);
		}

		return convertView;
	}

	class SearchViewHolder {
		TextView nameText;
		TextView authorText;
		ImageView coverImage;
		TextView updateText;
	}
}
