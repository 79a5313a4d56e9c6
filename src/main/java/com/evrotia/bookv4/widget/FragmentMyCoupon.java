/*
 * Shows one tab of the user's coupons in a RecyclerView. getInstance stores the tab type in the
 * arguments, and initView reads it back when building the adapter. onActivityCreated starts an
 * EventListTask that reports back through the handler. A message with code 289 swaps in the new
 * list, and a null or empty list hides the recycler behind the no-data view. The hosting activity
 * must be a MyCouponActivity because onAttach casts to it, and addUse can prepend a coupon only
 * once a list has arrived.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.recycleview.CommonAdapter;
import com.evrotia.bookv4.recycleview.base.ViewHolder;
import com.evrotia.bookv4.ui.MyCouponActivity;

import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiPaths;
import unnamed.RequestHelper;
import unnamed.Coupon;
import unnamed.PrefUtil;
import unnamed.EventListTask;

public class FragmentMyCoupon extends Fragment {
    private View mainView;
    private RecyclerView recyclerView;
    private CommonAdapter<Coupon> adapter;
    private TextView noData;
    private int type;
    /**
     * Tab type values. convert compares the tab type with the literals 1, 2 and 3 that these hold.
     */
    public static int UNUSE = 1;
    public static int USING = 2;
    public static int OUT = 3;
    private MyCouponActivity activity;

    /**
     * Stays null until the handler delivers a result, so the adapter is first built without data.
     */
    private List<Coupon> list;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_my_coupon, container, false);
        initView();
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity class.
        this.activity = (MyCouponActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    public static FragmentMyCoupon getInstance(int type) {
        FragmentMyCoupon fragmentMyCoupon = new FragmentMyCoupon();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragmentMyCoupon.setArguments(bundle);
        return fragmentMyCoupon;
    }

    private void initView() {
        // Needs the arguments set by getInstance; a fragment created another way has null
        // arguments and fails here.
        type = getArguments().getInt("type");
        noData = (TextView) mainView.findViewById(R.id.no_data);
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // At this point list is still null; rows appear only after the handler calls setData.
        adapter = new CommonAdapter<Coupon>(getActivity(), R.layout.item_my_coupon, list) {
            @Override
            protected void convert(final ViewHolder holder, final Coupon coupon, int position) {

                // Picks the left panel background from the coupon's own type: 3 uses bg_coupon, 1
                // or 2 use bg_coupon_read, and 4 uses bg_coupon_discount. Any other value leaves
                // the background unchanged.
                if (coupon.type == 3) {
                    holder.setBackgroundRes(R.id.layout_left, R.drawable.bg_coupon);
                } else if (coupon.type == 1 ||
                        coupon.type == 2) {
                    holder.setBackgroundRes(R.id.layout_left, R.drawable.bg_coupon_read);
                } else if (coupon.type == 4) {
                    holder.setBackgroundRes(R.id.layout_left, R.drawable.bg_coupon_discount);
                }

                // The use button shows only for a coupon of type 2 in tab type 1. For example, a
                // type 2 coupon in tab 3 has it hidden.
                if (coupon.type == 2 && FragmentMyCoupon.this.type == 1) {
                    holder.setVisible(R.id.bt_use, true);
                } else {
                    holder.setVisible(R.id.bt_use, false);
                }
                // The listener is rebound on every bind, so a click uses this row's coupon id and
                // the adapter position read at click time.
                holder.setOnClickListener(R.id.bt_use, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        useTicket(holder.getLayoutPosition(), coupon.id);
                    }
                });
                holder.setText(R.id.coupon_content, coupon.instructions);
                holder.setText(R.id.coupon_title, coupon.title);
                holder.setText(R.id.coupon_type, coupon.content);
                // The date prefix depends on the tab type. A tab value other than 1 to 3 leaves
                // the date text as it was.
                if (FragmentMyCoupon.this.type == 1) {
                    holder.setText(R.id.coupon_date, "有效期至 " + coupon.endtime);
                } else if (FragmentMyCoupon.this.type == 2) {
                    holder.setText(R.id.coupon_date, "使用期限至 " + coupon.endtime);
                } else if (FragmentMyCoupon.this.type == 3) {
                    holder.setText(R.id.coupon_date, "失效时间 " + coupon.endtime);
                }
            }
        };

        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the shared request parameters, adds the ticket id and the stored "ggid" value, and
     * assembles the request URL from them.
     */
    private void useTicket(int position, String ticketId) {
        Log.e("MyCoupon", "useTicketId:" + ticketId);
        Map params = RequestHelper.buildCommonParams();
        params.put("ticketid", ticketId);
        params.put("ggid", PrefUtil.getString(getActivity(), "ggid"));
        String url = ApiClient.buildUrl(ApiPaths.baseUrl + ApiPaths.useTicketUrl, params);
        Log.e("MyCoupon", "url:" + url);
    }

    /**
     * Inserts at index 0 so the new coupon shows first. It does nothing while no list has been
     * loaded.
     */
    public void addUse(Coupon coupon) {
        if (list != null) {
            list.add(0, coupon);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives EventListTask results. Any code other than 289 is ignored, and returning false
     * leaves the message unconsumed.
     */
    private Handler handler = new Handler(new Handler.Callback() {


        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 289) {
                if (message != null) {
                    list = (List<Coupon>) message.obj;
                    // The adapter gets the list even when it is null, before the empty checks run.
                    adapter.setData(list);
                    if (list == null) {
                        setNoData();
                    }

                    if (list != null && list.size() == 0)
                        setNoData();
                } else
                    setNoData();
            }
            return false;
        }
    });

    private void setNoData() {
        recyclerView.setVisibility(View.GONE);
        noData.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the tab type so the task can fetch the coupons for this tab only.
     */
    private void requestData() {
        new EventListTask(getActivity(), handler, type).execute();
    }
}
