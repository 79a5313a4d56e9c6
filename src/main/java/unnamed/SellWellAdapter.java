/*
 * Single-choice adapter for SortItem labels; each row shows a name, and its layout is marked
 * selected when the item's isCheck flag is set. Taps go through one shared listener that reads the
 * row position from the layout's tag. The listener checks only that item with setChecked, which
 * redraws the list, and then informs an optional OnItemClickListener. getCheckedPosition scans the
 * flags to report the current choice.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class SellWellAdapter extends BaseAdapter {
    private List<SortItem> items;
    private Context context;

    /**
     * Holds the last position tapped; it stays -1 until the first tap.
     */
    private int checkedPosition = -1;// 选中项

    public SellWellAdapter(Context context, List<SortItem> items) {
        super();
        this.context = context;
        this.items = items;
        initClickListener();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    // 选中项
    public void setChecked(int position) {
        // Sets isCheck only at the given position, clears all others, then redraws.
        for (int i = 0; i < items.size(); i++) {
            SortItem liveLabel = items.get(i);
            if (i == position) {
                liveLabel.isCheck = true;
            } else {
                liveLabel.isCheck = false;
            }

        }

        notifyDataSetChanged();
    }

    // 获取选中项
    public int getCheckedPosition() {
        // Returns the last index whose flag is set, or 0 when none is set. For example, flags
        // false, true, false give 1, and all false give 0, which matches the result for a checked
        // first item.
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            SortItem liveLabel = items.get(i);
            if (liveLabel.isCheck) {
                position = i;
            }
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 mHolder2;
        if (convertView == null) {
            mHolder2 = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sell_well, null);
            mHolder2.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder2 .labelLayout = (LinearLayout) convertView.findViewById(R.id.lable_bg_lo);
            convertView.setTag(mHolder2);
        } else {
            mHolder2 = (ViewHolder2) convertView.getTag();
        }

        // The tag is refreshed on every bind because recycled rows change position, and the shared
        // listener reads it.
        mHolder2.labelLayout.setTag(position);

        SortItem liveLabel = items.get(position);
        mHolder2.nameText.setText(liveLabel.name);

        if (liveLabel.isCheck) {
            mHolder2.labelLayout.setSelected(true);
        } else {
            mHolder2.labelLayout.setSelected(false);
        }
        mHolder2.labelLayout.setOnClickListener(clickListener);

        return convertView;
    }

    private void initClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The selection is updated and the list redrawn before the outside listener runs,
               // so the listener sees the new state.
               checkedPosition = (Integer) v.getTag();
                setChecked(checkedPosition);
                if(listener!=null){
                    listener.onItemClick(v,checkedPosition);
                }
            }
        };
    }

    class ViewHolder2 {
        public TextView nameText;
        public LinearLayout labelLayout;
    }

    private OnItemClickListener listener;
    private View.OnClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
