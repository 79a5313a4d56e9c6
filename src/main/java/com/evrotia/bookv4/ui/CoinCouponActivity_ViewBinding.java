/*
 * Assigns CoinCouponActivity's view fields by looking up each id in the given root view and
 * casting it to the field's type; unbind sets them all back to null.
 */
package com.evrotia.bookv4.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import butterknife.internal.Utils;

public class CoinCouponActivity_ViewBinding implements Unbinder {
  private CoinCouponActivity target;

  @UiThread
  public CoinCouponActivity_ViewBinding(CoinCouponActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or has a different type; the quoted
    // string names the field in that error.
    target.btBack = Utils.findRequiredViewAsType(source, R.id.bt_back, "field 'btBack'", ImageView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", ImageView.class);
    target.tvCoin = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'tvCoin'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoinCouponActivity target = this.target;
    // Unbinding runs once: the target is cleared next, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btBack = null;
    target.titleBar = null;
    target.layout = null;
    target.title = null;
    target.tvCoin = null;
  }
}
