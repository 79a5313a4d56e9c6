/*
 * Adapter for a list of category labels, each row showing a name with a selection icon and a
 * selected state driven by the item's selected field. It only reads selected; nothing here changes
 * it, and there is no click handling.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class LabelAdapter extends BaseAdapter {
    private List<CategorySubType> items;
    private Context context;

    public LabelAdapter(Context context, List<CategorySubType> items) {
        super();
        this.context = context;
        this.items = items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 mHolder2;
        if (convertView == null) {
            mHolder2 = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_label, null);
            mHolder2.nameText = (TextView) convertView.findViewById(R.id.tv_label_name);
            mHolder2.selectIcon = (ImageView) convertView.findViewById(R.id.iv_label_select);
            mHolder2.layout = (LinearLayout) convertView.findViewById(R.id.lable_bg_lo);
            convertView.setTag(mHolder2);
        } else {
            mHolder2 = (ViewHolder2) convertView.getTag();
        }

        CategorySubType item = items.get(position);
        mHolder2.nameText.setText(item.StypeName);


        // Only 0 and 1 are handled. Any other selected value leaves the icon and selected state as
        // the recycled row had them, or as the layout was inflated for a new row.
        if (items.get(position).selected == 0) {
            mHolder2.selectIcon.setImageResource(R.drawable.opt_def);
            mHolder2.layout.setSelected(false);
        } else if (items.get(position).selected == 1) {
            mHolder2.selectIcon.setImageResource(R.drawable.option_select);
            mHolder2.layout.setSelected(true);
        }

        return convertView;
    }

    class ViewHolder2 {
        public TextView nameText;
        public ImageView selectIcon;
        public LinearLayout layout;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
