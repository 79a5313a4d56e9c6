/*
 * Lists chapter rows. It highlights the chapter whose index equals currentId, labelled with
 * typeText in brackets, and gives every other row a cache, VIP, bought or empty label. A null or
 * empty currentId defaults to "0", and a null or empty typeText defaults to "0.0%".
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class BookMenuAdapter extends BaseAdapter {

	private Context context;
	private List<BookMenuItem> menus;
	private String currentId;
	private String typeText;

	public BookMenuAdapter(Context context, List<BookMenuItem> menus,
			String currentId, String typeText) {
		this.context = context;
		this.menus = menus;
		this.typeText = typeText;
		// currentId is later parsed as an int index, so a non-numeric value makes getView throw
		// NumberFormatException. For example, "3" highlights the fourth row.
		if (currentId != null && !currentId.equals("")){
			this.currentId = currentId;
		}else {
			this.currentId = "0";
		}

		if (typeText != null && !typeText.equals("")){
			this.typeText = typeText;
		}else {
			this.typeText = "0.0%";
		}
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MenuViewHolder holder = null;
		if (convertView == null) {
			holder = new MenuViewHolder();
			// Inflated with a null root, so any layout params on the layout's root element are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_book_menu, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_menu_name);
			holder.typeLabel = (TextView) convertView
					.findViewById(R.id.tv_menu_type);
			convertView.setTag(holder);
		} else {
			holder = (MenuViewHolder) convertView.getTag();
		}

		holder.nameText.setText(menus.get(position).MenuName);

		// Reparsed on each bind. The match is against the list index, not any id stored in
		// BookMenuItem.
		if(Integer.parseInt(currentId) == position){
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.color_title_bar));
			holder.typeLabel.setTextColor(context.getResources().getColor(
					R.color.color_title_bar));

			holder.typeLabel.setText("[" + typeText + "]");
		}else{
			// A cached chapter gets the cache label whatever its VIP state. Otherwise an unbought
			// VIP chapter shows [VIP], a bought one shows the purchased string, and free chapters
			// get an empty label. Every branch resets the colours because rows are recycled.
			if (menus.get(position).isCache) {
				holder.nameText.setTextColor(Color.BLACK);
				holder.typeLabel.setText(context.getString(R.string.had_cache));
				holder.typeLabel.setTextColor(context.getResources().getColor(R.color._888888));
			} else {
				holder.nameText.setTextColor(Color.BLACK);

				if (menus.get(position).IsVip
						&& !menus.get(position).HasOrder) {
					holder.typeLabel.setText("[VIP]");
					holder.typeLabel.setTextColor(context.getResources().getColor(
							R.color.item_book_menu_vip));
				} else if (menus.get(position).IsVip
						&& menus.get(position).HasOrder) {
					holder.typeLabel.setText(R.string.book_menu_has_buy);
					holder.typeLabel.setTextColor(Color.BLACK);
				} else {
					holder.typeLabel.setText("");
					holder.typeLabel.setTextColor(Color.BLACK);
				}
			}
		}



		return convertView;
	}
	class MenuViewHolder {
		TextView nameText;
		TextView typeLabel;
	}

}
