/*
 * Adapter for a list of gift rewards, each row showing a title, condition text, receive time and
 * an action button. The button label and the click behavior follow the same two checks: is_start
 * "0" first, then conditions "0". A click reaches the dialog listener, with the row position, only
 * when neither check holds. setItems swaps in a copy of the given list and redraws.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseAdapter {

    List<RewardInfo> items;
    private Context context;
    CommonDialog.OnDialogClickListener listener;

    public GiftListAdapter(Context context, List<RewardInfo> items, CommonDialog.OnDialogClickListener listener) {
        super();
        this.context = context;
        this.items = items;
        this.listener = listener;

    }
    /**
     * Copies into a new list so later changes to the caller's list do not reach the adapter. A
     * null argument becomes an empty list.
     */
    public void setItems(List<RewardInfo> items) {
        this.items = new ArrayList<RewardInfo>();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setItems is called, items is the constructor's list, which must not be null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 mHolder2;
        if (convertView == null) {
            mHolder2 = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_gift, null);
            mHolder2.rankText = (TextView) convertView.findViewById(R.id.tv_vip_rank);
            mHolder2.conditionText = (TextView) convertView.findViewById(R.id.tv_gift_condition);
            mHolder2.startText = (TextView) convertView.findViewById(R.id.tv_gift_start);
            mHolder2.giftButton = (Button) convertView.findViewById(R.id.gift_btn);

            convertView.setTag(mHolder2);
        } else {
            mHolder2 = (ViewHolder2) convertView.getTag();
        }
        mHolder2.rankText.setText(items.get(position).title);
        mHolder2.conditionText.setText(items.get(position).info);
        mHolder2.startText.setText(items.get(position).receive_time);
        // is_start is checked before conditions, so an item that fails both shows the time label;
        // for example, is_start "0" with conditions "0" shows gift_list_btn_time. Both fields must
        // be non-null, since equals is called on them.
        if (items.get(position).is_start.equals("0")) {
            mHolder2.giftButton.setText(context.getResources().getString(R.string.gift_list_btn_time));
        }else if(items.get(position).conditions.equals("0")){
            mHolder2.giftButton.setText(context.getResources().getString(R.string.gift_list_btn_condition));
        }else {
            mHolder2.giftButton.setText(context.getResources().getString(R.string.gift_list_btn_obtain));
        }
        mHolder2.giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click repeats the label checks on the current item and shows the matching
                // text as a toast instead of calling the listener.
                if(items.get(position).is_start.equals("0")){
                    Toast.makeText(context,context.getResources().getString(R.string.gift_list_btn_time),Toast.LENGTH_SHORT).show();
                }else if(items.get(position).conditions.equals("0")){
                    Toast.makeText(context,context.getResources().getString(R.string.gift_list_btn_condition),Toast.LENGTH_SHORT).show();
                }else {
                    if (listener != null) {
                        // The listener receives the row position, not the item, so it must index
                        // the same list.
                        listener.onDialogClick(position);
                    }
                }
            }
        });


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder2 {
        TextView rankText;
        TextView conditionText;
        TextView startText;
        Button giftButton;
    }

}
