/*
 * Binds a String array to an adapter view, one row per label, with the label as the item and its
 * position as the id.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

/**
 * 书籍详情页的标签格子，点击标签按标签搜索
 */
public class IntroLabelAdapter extends BaseAdapter {

    private Context context;

    private String[] labels;

    public IntroLabelAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView labelText;
        if (convertView == null) {
            // Inflated with a null parent, so layout params on the item's XML root are not applied
            // by the inflater.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_intro_label, null);
            labelText = (TextView) convertView.findViewById(R.id.tv_intro_label);
            // The TextView itself is the tag, so a recycled view reuses it without another
            // findViewById.
            convertView.setTag(labelText);
        } else {
            labelText = (TextView) convertView.getTag();
        }
        labelText.setText(labels[position]);
        return convertView;
    }
}
