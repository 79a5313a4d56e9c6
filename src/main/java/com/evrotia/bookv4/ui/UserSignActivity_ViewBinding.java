/*
 * Connects UserSignActivity's seven view fields to the views inside a given root view, and
 * releases them again on unbind.
 */
package com.evrotia.bookv4.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.evrotia.bookv4.R;

import butterknife.internal.Utils;

/**
 * Holds the activity only between construction and unbind; a null target marks the bindings as
 * already released.
 */
public class UserSignActivity_ViewBinding implements Unbinder {
  private UserSignActivity target;

  @UiThread
  public UserSignActivity_ViewBinding(UserSignActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing or the view has a different
    // type, so a layout that lacks any of these ids cannot be bound.
    target.btBack = Utils.findRequiredViewAsType(source, R.id.bt_back, "field 'btBack'", ImageView.class);
    target.tvRule = Utils.findRequiredViewAsType(source, R.id.tv_rule, "field 'tvRule'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.btSign = Utils.findRequiredViewAsType(source, R.id.bt_sign, "field 'btSign'", ImageView.class);
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'recycleView'", RecyclerView.class);
    target.btBookStore = Utils.findRequiredViewAsType(source, R.id.bt_book_store, "field 'btBookStore'", LinearLayout.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserSignActivity target = this.target;
    // A second unbind call throws, because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be collected even if the activity object stays alive.
    target.btBack = null;
    target.tvRule = null;
    target.tvNum = null;
    target.btSign = null;
    target.recycleView = null;
    target.btBookStore = null;
    target.layout = null;
  }
}
