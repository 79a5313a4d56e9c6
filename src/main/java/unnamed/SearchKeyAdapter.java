/*
 * Shows each SearchKey's keyStr as a one-line row, inflating item_search_key once per row and
 * keeping its TextView in a holder stored as the tag. getItem returns the SearchKey at a position,
 * and getItemId is just the position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class SearchKeyAdapter extends BaseAdapter {

	private List<SearchKey> keys;
	private Context context;

	/**
	 * The list must not be null, since getCount calls size on it directly; it is held by
	 * reference, not copied.
	 */
	public SearchKeyAdapter(Context context, List<SearchKey> keys) {
		this.keys = keys;
		this.context = context;
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public Object getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchKeyViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_key, null);
			viewHolder = new SearchKeyViewHolder();
			viewHolder.keyText = (TextView) convertView.findViewById(R.id.tv_item_search_key);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchKeyViewHolder) convertView.getTag();
		}
		// Rebound on every call because recycled rows move between positions.
		viewHolder.keyText.setText(keys.get(position).keyStr);
		return convertView;
	}

	class SearchKeyViewHolder {
		TextView keyText;
	}

}
