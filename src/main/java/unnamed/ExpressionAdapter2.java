/*
 * Adapter that shows an array of drawable resource ids as icons, one per position, and getItem
 * returns the id itself. Binding errors are caught and printed, and the view is returned either
 * way.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrotia.bookv4.R;

public class ExpressionAdapter2 extends BaseAdapter{
    private LayoutInflater inflater;

    private int[] expressions;

    public ExpressionAdapter2(Context context,int[] expressions) {
        super();
        this.expressions = expressions;
        
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The array given to the constructor must not be null.
        return expressions.length;
    }

    @Override
    public Object getItem(int position) {
        return expressions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An exception while binding is printed, and the method still returns convertView as it
        // stands at that point.
        try {
            ViewHolder2 mHolder2 = null;
            if (convertView == null) {
                mHolder2 = new ViewHolder2();
                convertView = inflater.inflate(R.layout.expression_item, null);
                mHolder2.iconView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(mHolder2);
            } else {
                mHolder2 = (ViewHolder2) convertView.getTag();
            }
            // Each array entry is a drawable resource id passed straight to setImageResource.
            mHolder2.iconView.setImageResource(expressions[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder2 {
        ImageView iconView;
    }
    private static final String TAG = "akq";
}
