/*
 * Lists the reading background choices as images, and shows a check image on the entry whose
 * ReadBgItem reports isSelect. The background drawn at each position comes from bgResources by
 * index, not from the item, so the order of items must match the order of the array.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrotia.bookv4.R;

import java.util.List;

public class ReadSettingBgAdapter extends BaseAdapter {

	/**
	 * Six drawables indexed by list position, so items may hold at most six entries; position 6
	 * and above would index past the array in getView.
	 */
	private int bgResources[] = { R.drawable.selector_setting_bg1,
			R.drawable.selector_setting_bg2, R.drawable.selector_setting_bg3,
			R.drawable.selector_setting_bg4, R.drawable.selector_setting_bg5,
			R.drawable.selector_setting_bg6 };
	private List<ReadBgItem> items;
	private Context context;

	public ReadSettingBgAdapter(Context context, List<ReadBgItem> items) {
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
		ReadSettingBgViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ReadSettingBgViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_read_setting_one_bg, null);
			viewHolder.bgImage = (ImageView) convertView
					.findViewById(R.id.iv_readseting_bg);
			viewHolder.selectImage = (ImageView) convertView
					.findViewById(R.id.iv_readsetting_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ReadSettingBgViewHolder) convertView.getTag();
		}

		viewHolder.bgImage.setBackgroundResource(bgResources[position]);
		// The selected flag switches the background drawable's state, and the check image is shown
		// or removed from layout (GONE) to match.
		if (items.get(position).isSelect()) {
			viewHolder.selectImage.setVisibility(View.VISIBLE);
			viewHolder.bgImage.setSelected(true);
		} else {
			viewHolder.bgImage.setSelected(false);
			viewHolder.selectImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ReadSettingBgViewHolder {
		ImageView bgImage;
		ImageView selectImage;
	}
}
