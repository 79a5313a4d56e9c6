/*
 * Inflates view_err_layout into itself and shows an error message with either a refresh button or
 * a network-settings button. The text view and both buttons are public fields.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

public class ErrMsgView extends LinearLayout{

	public TextView tv_msg;
	public ImageView refreshBt;
	public ImageView netSetBt;
	private ImageView headView;
	
	
	public ErrMsgView(Context context) {
		this(context,null);
	}
	
	public ErrMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the layout's views become children of this LinearLayout and the
		// findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.view_err_layout,this,true);
		tv_msg = (TextView)findViewById(R.id.tv_msg);
		refreshBt = (ImageView)findViewById(R.id.read_errmsg_refresh);
		netSetBt = (ImageView)findViewById(R.id.read_net_setting);
		headView = (ImageView)findViewById(R.id.imageView1);
	}
	
	/**
	 * 
	 * @param msg 文字提示
	 * @param isRefresh 是否刷新
	 */
	public void SetMsgText(String msg,boolean isRefresh){	
		tv_msg.setText(msg);
		// Only GONE and VISIBLE are swapped; a button left INVISIBLE keeps that state in either
		// branch.
		if(isRefresh){ 
			if(netSetBt.getVisibility() == View.VISIBLE){
				netSetBt.setVisibility(View.GONE);
			}
			if(refreshBt.getVisibility() == View.GONE){
				refreshBt.setVisibility(View.VISIBLE);
			}
		}else{
			if(netSetBt.getVisibility() == View.GONE){
				netSetBt.setVisibility(View.VISIBLE);
			}
			if(refreshBt.getVisibility() == View.VISIBLE){
				refreshBt.setVisibility(View.GONE);
			}

		}
	}
	
	public void setHeadView(Context context){
	}
	
	
}
