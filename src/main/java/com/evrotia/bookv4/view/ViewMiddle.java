/*
 * Popup panel showing a list of sort orders read from the sort_order string array. init inflates
 * the layout and fills orderList with one unchecked item per array entry, then wires a
 * ClassifyPopAdapter over it. Tapping a row forwards that row's position to the registered
 * listener, and any checked state is kept by the adapter.
 */
package com.evrotia.bookv4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClassifyPopAdapter;
import unnamed.OrderItem;
import unnamed.PopupPanel;

public class ViewMiddle extends RelativeLayout implements PopupPanel {

    private Context mContext;
    private ListView mListView;

    private final String[] items ={"item1", "item2", "item3", "item4", "item5", "item6"};
    private final String[] itemsVaule ={"1", "2", "3", "4", "5", "6"};

    private String showText = "item1";
    private ClassifyPopAdapter adapter;
    private OnSelectListener mOnSelectListener;
    private List<OrderItem> orderList =new ArrayList<>();

    public ViewMiddle(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ViewMiddle(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    public ViewMiddle(Context context) {

        super(context);
        init(context);
    }

    public String getShowText() {

        return showText;
    }

    /**
     * The list must be filled before the adapter is created, since the adapter is built from
     * orderList.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.order_pop, this, true);
        initOrderData();

        mListView = (ListView) findViewById(R.id.pop_lv);
        adapter = new ClassifyPopAdapter(context,orderList);
        mListView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ClassifyPopAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps are dropped while no listener is set; the value reported is the row index,
                // so the first entry of sort_order is 0.
                if (mOnSelectListener != null){
                    mOnSelectListener.getValue(position);
                }
            }
        });


    }

    /**
     * Every entry starts with isCheck false, so nothing is marked until the adapter changes it; an
     * empty array gives an empty list.
     */
    private void initOrderData(){
        String[] order = getResources().getStringArray(R.array.sort_order);
        for (int i=0;i<order.length;i++){
            OrderItem orderItem = new OrderItem();
            orderItem.name = order[i];
            orderItem.isCheck = false;
            orderList.add(orderItem);
        }
    }


    /**
     * Receives the zero-based index of the tapped row.
     */
    public interface OnSelectListener {

        void getValue(int position);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {

        mOnSelectListener = onSelectListener;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
