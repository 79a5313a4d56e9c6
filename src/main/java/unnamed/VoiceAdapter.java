/*
 * List adapter for voice choices, each a SellWellItem whose isCheck marks the one selected entry.
 * The row's TextView is stored as the view tag, and its selected state follows isCheck.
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

/**
 * 语音朗读弹窗中的发音人列表，选中项 isCheck 为 true
 */
public class VoiceAdapter extends BaseAdapter {

	private Context context;
	private List<SellWellItem> items;

	public VoiceAdapter(Context context, List<SellWellItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameText;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_voice, null);
			nameText = (TextView) convertView.findViewById(R.id.tv_voice_name);
			convertView.setTag(nameText);
		} else {
			nameText = (TextView) convertView.getTag();
		}
		SellWellItem item = items.get(position);
		nameText.setText(item.name);
		nameText.setSelected(item.isCheck);
		return convertView;
	}

	public int getSelected() {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isCheck) {
				return i;
			}
		}
		// With no checked item, or an empty list, the first position, 0, is returned.
		return 0;
	}

	public void setSelected(int position) {
		for (int i = 0; i < items.size(); i++) {
			// Every other item is unchecked, so at most one stays checked; a position outside the
			// list leaves none checked.
			items.get(i).isCheck = i == position;
		}
		// Redraws the rows so the new selection shows.
		notifyDataSetChanged();
	}
}
