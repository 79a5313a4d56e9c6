/*
 * One page of a guide pager: it inflates the layout id it was created with and, if that layout
 * holds the start button, lets that button open MainActivity and close the hosting activity.
 */
package com.evrotia.bookv4.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.MainActivity;

/**
 * 引导页的一页：显示给定的布局；最后一页上的“立即体验”按钮进入主界面
 */
public class FragmentSlide extends Fragment implements View.OnClickListener {
    private static final String ARG_LAYOUT = "layout";

    /**
     * Pages must be created here, because onCreateView reads the layout id back from these
     * arguments and a page built with the bare constructor has none.
     */
    public static FragmentSlide newInstance(int layoutId) {
        FragmentSlide fragment = new FragmentSlide();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
        View startButton = view.findViewById(R.id.bt_lead_start);
        // Only a layout that contains bt_lead_start gets a click handler, so other pages just
        // display.
        if (startButton != null) {
            startButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), MainActivity.class));
        // finish follows startActivity so the guide leaves the back stack, and the transition
        // override then replaces the default animation for this switch.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
    }
}
