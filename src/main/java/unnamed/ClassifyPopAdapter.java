/*
 * List adapter for a single-choice popup of OrderItem rows, each showing a name and a check mark
 * that is visible only when the item's isCheck flag is set. A tap reads the row position from the
 * row layout's tag and marks only that item through setChecked, which redraws the list. The tap
 * then forwards the view and position to an optional OnItemClickListener. Selection state lives on
 * the items themselves, so whoever owns the list sees the same flags.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class ClassifyPopAdapter extends BaseAdapter {
    private List<OrderItem> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Holds the last position tapped. It starts at -1 and is written only by the click listener,
     * not by direct setChecked calls.
     */
    private int checkedPosition = -1;// 选中项

    public ClassifyPopAdapter(Context context, List<OrderItem> items) {
        super();
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initClickListener();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks for no rows from it.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    // 选中项
    public void setChecked(int position) {
        // Clears every other flag so at most one item is checked; a position outside the list
        // leaves none checked. notifyDataSetChanged then redraws the check marks.
        for (int i = 0; i < items.size(); i++) {
            OrderItem item = items.get(i);
            if (i == position) {
                item.isCheck = true;
            } else {
                item.isCheck = false;
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 mHolder2;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.classify_pop_lv_item, null);
            mHolder2 = new ViewHolder2();
            mHolder2.nameText = (TextView) convertView.findViewById(R.id.order_text);
            mHolder2.imageView = (ImageView) convertView.findViewById(R.id.order_image);
            mHolder2.layout = (RelativeLayout) convertView.findViewById(R.id.order_layout);
            convertView.setTag(mHolder2);
        } else {
            mHolder2 = (ViewHolder2) convertView.getTag();
        }

        // The tag is set on every bind, not only on inflate, because recycled rows move to new
        // positions and the click listener reads this tag.
        mHolder2.layout.setTag(position);

        OrderItem item = items.get(position);
        mHolder2.nameText.setText(item.name);

        if (item.isCheck) {
            mHolder2.imageView.setVisibility(View.VISIBLE);
        } else {
            mHolder2.imageView.setVisibility(View.GONE);
        }
        // One shared listener serves all rows and tells them apart only through the tag set above.
        mHolder2.layout.setOnClickListener(clickListener);

        return convertView;
    }

    class ViewHolder2 {
        public TextView nameText;
        public ImageView imageView;
        public RelativeLayout layout;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private OnItemClickListener itemClickListener;
    private View.OnClickListener clickListener;

    private void initClickListener() {
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flags are updated and the list redrawn before the outside listener runs, so the
                // listener already sees the new selection.
                checkedPosition = (Integer) v.getTag();
                setChecked(checkedPosition);
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(v,checkedPosition);
                }
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
