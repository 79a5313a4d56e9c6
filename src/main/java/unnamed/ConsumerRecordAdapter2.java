/*
 * Adapts a list of RechargeRecord entries to rows that show each entry's add_date and info text.
 * Each row is inflated once and then recycled through a view holder kept in its tag, so a bind
 * only refreshes the two text fields. The list is held by reference, so changes to it show up on
 * the next refresh of the list.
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

public class ConsumerRecordAdapter2 extends BaseAdapter {

	private List<RechargeRecord> records;
	private LayoutInflater inflater;
	
	public ConsumerRecordAdapter2(Context context,List<RechargeRecord> records){
		this.records = records;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConsumerRecordViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ConsumerRecordViewHolder();
			// With a null parent, the list does not supply layout parameters for the inflated
			// row's root.
			convertView = inflater.inflate(R.layout.item_consumer_list, null);
			viewHolder.recordText = (TextView) convertView.findViewById(R.id.tv_consumer_records);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_consumer_date);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ConsumerRecordViewHolder) convertView.getTag();
		}
		viewHolder.dateText.setText(records.get(position).add_date);
		viewHolder.recordText.setText(records.get(position).info);
		return convertView;
	}
	
	/**
	 * Keeps the two TextViews found at inflation so recycled rows skip the findViewById lookups.
	 */
	class ConsumerRecordViewHolder{
		TextView dateText;
		TextView recordText;
	}

}
