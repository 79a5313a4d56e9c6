/*
 * Shows a three-column grid of subcategory labels and opens ClassifySortActivity for the one
 * tapped. onCreateView starts a background thread that asks LabelManager for labels, passing this
 * fragment's handler for the reply. Message 1010 delivers a list of CategoryType, and the last
 * entry supplies the grid items. Message 110 starts the request again on a new thread. The chosen
 * CategoryType is kept in userLabelBig and passed, with the tapped position, to the next screen.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.SellClassicalAdapter;
import com.evrotia.bookv4.ui.ClassifySortActivity;
import com.evrotia.bookv4.view.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.CategoryType;
import unnamed.CategorySubType;
import unnamed.LabelManager;

@Deprecated
public class FragmentSellWell extends Fragment {

    private Activity activity;
    
    private View mainView;
    
    private List<CategorySubType> labelList ;
    
    private RecyclerView gridView;
    
    private SellClassicalAdapter labelAdapter;
    
    private LabelManager userLabelUtil;
    
    private CategoryType userLabelBig;
    
    public FragmentSellWell() {
        labelList = new ArrayList<CategorySubType>();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the XML root are not applied.
        mainView = inflater.inflate(R.layout.fragment_sell_well, null);
        initView(mainView);
        // The request runs off the main thread; results reach the views only through messages
        // posted to handler.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                requestLabel();
            }
        }).start();
        return mainView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        this.activity = null;
        super.onDetach();
    }
    
    private Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // Code 110 repeats the label request on another new thread.
            case 110:
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        requestLabel();
                    }
                }).start();
                break;
            case 1010:
                List<CategoryType> categoryType = (List<CategoryType>) msg.obj;
                if (categoryType != null && categoryType.size() > 0) {
                    // Only the last CategoryType in the list is used; a null or empty list keeps
                    // the items already shown.
                    userLabelBig = categoryType.get(categoryType.size() - 1);
                    labelList = userLabelBig.Stype;
                    labelAdapter.setItems(labelList);
                }
                break;
            default:
               break;
            }
            return false;
        }
    });
    
    private void requestLabel() {
        // Each request builds a new LabelManager tied to this handler and the fixed arguments 11
        // and "1".
        userLabelUtil = new LabelManager(activity, handler , 11, "1");       
        userLabelUtil.dispatch(new Object[]{"1"});
    }

    private void initView(View mainView) {
        gridView = (RecyclerView) mainView.findViewById(R.id.recycle_view);
        // FullyGridLayoutManager lays the labels out three to a row.
        gridView.setLayoutManager(new FullyGridLayoutManager(activity, 3));
        labelAdapter = new SellClassicalAdapter(activity, labelList);
        gridView.setAdapter(labelAdapter);
        labelAdapter.setOnItemClickListener(new SellClassicalAdapter.SellItemClickListener() {
            
            @Override
            public void onItemClick(int position) {

                Analytics.onEvent(activity, "click_classify_publish", "position:" + position);
                
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassifySortActivity.class);
                // position indexes labelList, which is userLabelBig.Stype, so these extras
                // identify the tapped label within the CategoryType sent with them.
                intent.putExtra("data", userLabelBig);
                intent.putExtra("type", 1);
                intent.putExtra("position", position);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
            }
        });
    }
    
}
