/*
 * Shows SortItem names as toggleable tiles and turns the checked ones into a comma-separated
 * string of type ids. Each tile's background layout carries its position as a tag. The single
 * click listener built in the constructor reads that tag, flips the item's isCheck through
 * toggleCheck, which refreshes the list, and then informs the optional OnItemClickListener.
 * getSelectedTypeIds returns the checked ids, or every id when none is checked.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class SellWellAdapter2 extends BaseAdapter {

	private Context context;
	private List<SortItem> items;
	private View.OnClickListener clickListener;
	private OnItemClickListener listener;
	/**
	 * Position of the last tapped tile; -1 until the first tap.
	 */
	private int selectedPosition = -1;

	public SellWellAdapter2(Context context, List<SortItem> items) {
		this.context = context;
		this.items = items;
		// Built here so that one listener instance exists before any getView call hands it to the
		// tiles.
		this.initClickListener();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, but getItem, toggleCheck and getSelectedTypeIds still
		// use the list directly.
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Flips isCheck on the SortItem itself, so the state lives in the list that was passed in; the
	 * refresh then redraws each tile's selected state.
	 */
	public void toggleCheck(int position) {
		SortItem item = items.get(position);

		if (item.isCheck) {
			item.isCheck = false;

		} else {
			item.isCheck = true;
		}
		notifyDataSetChanged();

	}

	/**
	 * Every id is followed by a comma, including the last. For example, checked ids 3 and 7 give
	 * "3,7,", and with nothing checked the ids 3, 5 and 7 give "3,5,7,".
	 */
	public String getSelectedTypeIds() {
		StringBuffer tids = new StringBuffer();
		StringBuffer allId = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			SortItem item = items.get(i);
			if (item.isCheck) {
				tids.append(item.typeId + ",");
			}
			allId.append(item.typeId + ",");
		}
		// nothing checked means all types
		if (StringUtils.isEmpty(tids.toString())) {
			return allId.toString();
		}
		return tids.toString();
	}

	class SortPopViewHolder {
		public TextView nameText;
		public LinearLayout bgLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SortPopViewHolder holder = null;
		View v = null;
		if (convertView == null) {
			holder = new SortPopViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.item_sort_pop,
					null);

			holder.nameText = (TextView) v.findViewById(R.id.tv_name);
			holder.bgLayout = (LinearLayout) v
					.findViewById(R.id.lable_bg_lo);

			v.setTag(holder);
		} else {
			v = convertView;
			holder = (SortPopViewHolder) v.getTag();
		}
		// Reset on every bind because a recycled tile may now stand for a different position.
		holder.bgLayout.setTag(position);
		SortItem item = items.get(position);
		holder.nameText.setText(item.name);

		// The selected state is what makes the checked tile look different, through its
		// background.
		if (item.isCheck) {
			holder.bgLayout.setSelected(true);
		} else {
			holder.bgLayout.setSelected(false);
		}
		holder.bgLayout.setOnClickListener(clickListener);
		return v;
	}

	private void initClickListener() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the position the tile was last bound to. The toggle runs before the
				// external listener is called, so that listener already sees the new isCheck
				// value.
				selectedPosition = (Integer) v.getTag();
				Log.e("SellWellAdapter", "3g----position:" + selectedPosition);
				toggleCheck(selectedPosition);
				if (listener != null) {
					listener.onItemClick(v, selectedPosition);
				}
			}
		};
	}

	/**
	 * Only one listener is kept, so a later call replaces the earlier one and null removes it.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}

}
