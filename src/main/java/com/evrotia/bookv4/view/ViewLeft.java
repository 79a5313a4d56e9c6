/*
 * Popup panel that lists the sub-types of one chosen category as a grid and hands the adapter's
 * selected type ids to a registered listener when its confirm button is pressed. The constructor
 * stores the category. init then inflates the layout and copies the sub-types into sortData, and
 * only after that builds the adapter over that list, so the grid sees the items from the start.
 * Selection state lives in the adapter; this view only reads it on confirm.
 */
package com.evrotia.bookv4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.DollGridView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategorySubType;
import unnamed.CategoryType;
import unnamed.PopupPanel;
import unnamed.SellWellAdapter2;
import unnamed.SortItem;

public class ViewLeft extends LinearLayout implements PopupPanel {
    private OnSelectListener mOnSelectListener;
    private String showString = "不限";
    private DollGridView sortGridView;
    private
    SellWellAdapter2 sortPopAdapter;
    private List<SortItem> sortData = new ArrayList<>();
    private CategoryType labelBig;

    /**
     * Layout-inflation entry point: labelBig stays null here, so iniSortData adds nothing and the
     * grid starts empty.
     */
    public ViewLeft(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);

    }

    /**
     * labelBig must be set before init, because iniSortData reads it while building the list.
     */
    public ViewLeft(Context context,CategoryType labelBig) {
        super(context);
        this.labelBig=labelBig;//所选的标签
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sort_pop, this, true);
        iniSortData();

        sortGridView=findViewById(R.id.label_gv);
        View sortButton = findViewById(R.id.sort_bt);
        sortPopAdapter = new SellWellAdapter2(context, sortData);
        sortGridView.setAdapter(sortPopAdapter);
        sortPopAdapter.setOnItemClickListener(new SellWellAdapter2.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

            }
        });
        sortButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener registered, pressing the button does nothing.
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(sortPopAdapter.getSelectedTypeIds());
                }
            }
        });
    }

    /**
     * Turns each sub-type into a SortItem carrying its name and id, in the same order; a category
     * with three sub-types yields three grid items.
     */
    private void iniSortData(){
        if (labelBig!=null){
            List<CategorySubType> Stype = labelBig.Stype;
            for (int i = 0; i < Stype.size(); i++) {
                SortItem sortItem = new SortItem();
                sortItem.name = Stype.get(i).StypeName;
                sortItem.typeId = Stype.get(i).StypeId;
                sortData.add(sortItem);
            }
        }

    }
    public interface OnSelectListener {

        void getValue(String typeIds);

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
