/*
 * Row holder that shows a section's book names as a rotating ticker in a ViewFlipper. initData
 * discards any earlier children and inflates one text item per book. It then sets slide-up
 * animations and starts flipping only when there is more than one item to cycle through.
 */
package com.evrotia.bookv4.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;

import java.util.List;

import unnamed.BookInfo;
import unnamed.BookSection;

public class BoutiqueFlipperViewHolder extends RecyclerView.ViewHolder {

    private Activity activity;
    private View mainView;

    private ViewFlipper adviseVF;

    private List<BookInfo> bookInfoList;

    public BoutiqueFlipperViewHolder(Activity activity, View mainView) {
        super(mainView);

        this.activity = activity;
        this.mainView = mainView;

        initView();
    }

    private void initView() {

        adviseVF = mainView.findViewById(R.id.vf_user_advice);
        RelativeLayout vfUserLayout = mainView.findViewById(R.id.vf_user_layout);


    }

    public void initData(BookSection section) {

        if (section.list != null && section.list.size() > 0) {
            bookInfoList = section.list;
            // Clearing first keeps a rebind from stacking an earlier section's items alongside the
            // new ones.
            adviseVF.removeAllViews();
            for (int i=0;i<bookInfoList.size();i++){
                final BookInfo bookinfo = bookInfoList.get(i);
                View viewFlipper = LayoutInflater.from(activity).inflate(R.layout
                        .item_viewflipper_advice, null);
                TextView adviseTV = viewFlipper.findViewById(R.id.tv_user_advise);
                // A missing book name shows as blank text instead of failing.
                adviseTV.setText(bookinfo.BookName!=null?bookinfo.BookName:"");
                viewFlipper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                adviseVF.addView(viewFlipper);
            }
            adviseVF.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
            adviseVF.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_out));
            // With a single item there is nothing to rotate, so flipping is stopped; two or more
            // books start the automatic cycle.
            if (adviseVF != null && adviseVF.getChildCount() > 1)
                adviseVF.startFlipping();
            else
                adviseVF.stopFlipping();

        }
    }
}
