/*
 * Adapter that shows a list of consumption records, one row per ConsumerRecord with its info text
 * and add time. Recycled rows reuse a ViewHolder stored in the view tag. The list is kept by
 * reference, so changes to it show after notifyDataSetChanged.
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

public class ConsumerRecordAdapter extends BaseAdapter {
    private List<ConsumerRecord> items;
    private LayoutInflater inflater;

    public ConsumerRecordAdapter(Context context, List<ConsumerRecord> items) {
        super();
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null.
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
        ViewHolder2 mHolder2;
        // A new row is inflated and its two text views are looked up once; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            mHolder2 = new ViewHolder2();
            convertView = inflater.inflate(R.layout.item_consumer_list, null);
            mHolder2.recordText = (TextView) convertView.findViewById(R.id.tv_consumer_records);
            mHolder2.dateText = (TextView) convertView.findViewById(R.id.tv_consumer_date);

            convertView.setTag(mHolder2);
        } else {
            mHolder2 = (ViewHolder2) convertView.getTag();
        }
        // Both texts are set on every bind so a recycled row never keeps an older record's values.
        mHolder2.dateText.setText(items.get(position).add_time);
        mHolder2.recordText.setText(items.get(position).info);

        return convertView;
    }

    class ViewHolder2 {
        TextView recordText;
        TextView dateText;
    }
}
