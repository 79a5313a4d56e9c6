/*
 * Shows each RechargeItem as a row of four text fields: the date added, a formatted validity line,
 * the info text and the blank field. getItem delegates to getRecord, which returns the typed item
 * from the same list. Each row is inflated once and then reused through a view holder stored in
 * its tag.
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

public class FreeRecordAdapter extends BaseAdapter {

	private List<RechargeItem> records;
	private Context context;
	private LayoutInflater inflater;
	
	public FreeRecordAdapter(Context context,List<RechargeItem> records){
		this.records = records;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}
	
	/**
	 * Typed accessor over the list; a position outside the list throws IndexOutOfBoundsException,
	 * as List.get does.
	 */
	public RechargeItem getRecord(int position) {
		return records.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FreeRecordViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new FreeRecordViewHolder();
			convertView = inflater.inflate(R.layout.item_free_record, null);
			viewHolder.freeTimeText = (TextView) convertView.findViewById(R.id.free_time_tv);
			viewHolder.limitTimeText = (TextView) convertView.findViewById(R.id.limit_time_tv);
			viewHolder.signGuliText = (TextView) convertView.findViewById(R.id.sign_guli_tv);
			viewHolder.lastGuliText = (TextView) convertView.findViewById(R.id.last_guli_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (FreeRecordViewHolder) convertView.getTag();
		}
		
		RechargeItem item = records.get(position);
		viewHolder.freeTimeText.setText(item.add_date);
		// validate_date is passed as the format argument of the limit_time string resource.
		viewHolder.limitTimeText.setText(context.getString(R.string.limit_time,item.validate_date));
		viewHolder.signGuliText.setText(item.info);
		viewHolder.lastGuliText.setText(item.blank);
		
		return convertView;
		
	}
	
	/**
	 * Holds the four TextViews looked up at inflation so recycled rows can reuse them.
	 */
	class FreeRecordViewHolder{
		TextView freeTimeText;
		TextView limitTimeText;
		TextView signGuliText;
		TextView lastGuliText;
	}

}
