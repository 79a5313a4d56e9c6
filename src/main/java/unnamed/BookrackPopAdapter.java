/*
 * Feeds a string array into popup list rows, showing each title and a divider line below every row
 * except the last.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

/**
 * 列表样式弹出框
 */
public class BookrackPopAdapter extends BaseAdapter {

	private String[] items;
	private LayoutInflater inflater;

	public BookrackPopAdapter(Context context, String[] items) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null array yields an empty list, so getView is never asked for a row.
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bookrack_pop_lv_item, null);
			holder = new PopViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.bookrack_style_tv);
			holder.divider = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (PopViewHolder) convertView.getTag();
		}
		holder.titleText.setText(items[position]);
		
		// For example, with three items only position 2 hides its divider. Every other row sets it
		// visible again so recycled rows reset.
		if(position == items.length-1){
			holder.divider.setVisibility(View.GONE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class PopViewHolder {
		TextView titleText;
		View divider;
	}

}
