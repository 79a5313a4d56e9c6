/*
 * Filter popup with two grids, one for status and one for count, whose options come from the
 * filter_status and filter_count string arrays. init first builds both option lists, then inflates
 * the layout, creates one SellWellAdapter per list and binds each adapter to its grid. The
 * adapters keep which option is checked. When the filter button is pressed, both checked positions
 * are passed together to the registered listener.
 */
package com.evrotia.bookv4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.DollGridView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChooseItemAdapter;
import unnamed.PopupPanel;
import unnamed.SellWellAdapter;
import unnamed.SortItem;

public class ViewRight extends RelativeLayout implements PopupPanel {
    private String showText = "item1";
    private Context mContext;
    private String mDistance;
    private ChooseItemAdapter adapter;
    private OnSelectListener mOnSelectListener;
    private DollGridView statusGv,countGv;
    private SellWellAdapter statusAdapter;
    private List<SortItem> statusData;
    private List<SortItem> countData;
    private SellWellAdapter countAdapter;

    public String getShowText() {
        return showText;
    }

    public ViewRight(Context context) {
        super(context);
        init(context);
    }

    public ViewRight(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    public ViewRight(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * initFilterData runs before the adapters are made because each adapter is constructed from
     * statusData or countData, and those lists only exist after it runs.
     */
    private void init(Context context) {
        initFilterData();
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.classify_filter_pop, this, true);
        statusGv=findViewById(R.id.status_gv);
        countGv=findViewById(R.id.count_gv);
        View filterBT=findViewById(R.id.filter_bt);

        statusAdapter = new SellWellAdapter(mContext, statusData);
        countAdapter = new SellWellAdapter(mContext, countData);
        statusGv.setAdapter(statusAdapter);
        countGv.setAdapter(countAdapter);

        statusAdapter.setOnItemClickListener(new SellWellAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        countAdapter.setOnItemClickListener(new SellWellAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        filterBT.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the press is ignored; otherwise both positions are read at
                // press time, so the latest choice in each grid is what gets reported.
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(statusAdapter.getCheckedPosition(),
                            countAdapter.getCheckedPosition());
                }
            }
        });


    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    /**
     * Receives the checked index from the status grid and from the count grid, in that order.
     */
    public interface OnSelectListener {

        void getValue(int statusPosition,int countPosition);
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    /**
     * Creates fresh lists and adds one SortItem per array string, setting only its name; with
     * three status strings and four count strings the grids show three and four options.
     */
    private void initFilterData(){
        statusData = new ArrayList<>();
        countData = new ArrayList<>();
        String[] statusList = getResources().getStringArray(R.array.filter_status);
        for (int i=0; i<statusList.length;i++){
            SortItem item=new SortItem();
            item.name=statusList[i];
            statusData.add(item);

        }

        String[] countList = getResources().getStringArray(R.array.filter_count);
        for (int i=0; i<countList.length;i++){
            SortItem item=new SortItem();
            item.name=countList[i];
            countData.add(item);

        }

    }
}
