/*
 * Connects FinanceActivity's annotated fields to views found by id under a source view. It also
 * routes clicks on the start date, end date, back and filter views to the activity's methods with
 * the same names. The constructor fills every field and listener in one pass. unbind reverses this
 * once by nulling the fields and detaching the four listeners it stored.
 */
package com.elrivia.chatadoc.finance;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrivia.chatadoc.R;

public class FinanceActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which marks the bindings as cleared.
   */
  private FinanceActivity target;

  /**
   * The four fields below keep the clickable views so unbind can remove their listeners after the
   * activity's own fields are nulled.
   */
  private View view2131362750;

  private View view2131362214;

  private View view2131361992;

  private View view2131362244;

  @UiThread
  public FinanceActivity_ViewBinding(FinanceActivity target) {
    // Binding from the decor view only finds views already attached to the window, which is why
    // onCreate calls bind after adding its content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FinanceActivity_ViewBinding(final FinanceActivity target, View source) {
    this.target = target;

    View view;
    // A view that is missing, or of another type, raises an exception naming the field from this
    // description string, so layout and field must stay in step.
    target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.startDate, "field 'startDate' and method 'startDate'");
    target.startDate = Utils.castView(view, R.id.startDate, "field 'startDate'", LinearLayout.class);
    view2131362750 = view;
    // A debouncing listener drops rapid repeat clicks, so a double tap opens one picker rather
    // than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.endDate, "field 'endDate' and method 'endDate'");
    target.endDate = Utils.castView(view, R.id.endDate, "field 'endDate'", LinearLayout.class);
    view2131362214 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endDate();
      }
    });
    target.monthend = Utils.findRequiredViewAsType(source, R.id.monthend, "field 'monthend'", TextView.class);
    target.monthstart = Utils.findRequiredViewAsType(source, R.id.monthstart, "field 'monthstart'", TextView.class);
    target.totalpayment = Utils.findRequiredViewAsType(source, R.id.totalpayment, "field 'totalpayment'", TextView.class);
    target.taxes = Utils.findRequiredViewAsType(source, R.id.taxes, "field 'taxes'", TextView.class);
    target.commission = Utils.findRequiredViewAsType(source, R.id.commission, "field 'commission'", TextView.class);
    target.lbl_commission = Utils.findRequiredViewAsType(source, R.id.lbl_commission, "field 'lbl_commission'", TextView.class);
    target.totalworkingamount = Utils.findRequiredViewAsType(source, R.id.totalworkingamount, "field 'totalworkingamount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'back_iv' and method 'goback'");
    target.back_iv = Utils.castView(view, R.id.back_iv, "field 'back_iv'", ImageView.class);
    view2131361992 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goback();
      }
    });
    target.rl_toolbar = Utils.findRequiredViewAsType(source, R.id.rl_toolbar, "field 'rl_toolbar'", RelativeLayout.class);
    // The get and show buttons are bound as plain fields only; their click handling comes from the
    // listeners set in onCreate.
    target.getpaymentdetails = Utils.findRequiredViewAsType(source, R.id.getpaymentdetails, "field 'getpaymentdetails'", Button.class);
    target.showpaymentdetails = Utils.findRequiredViewAsType(source, R.id.showpaymentdetails, "field 'showpaymentdetails'", Button.class);
    view = Utils.findRequiredView(source, R.id.filter, "field 'filter' and method 'filter'");
    target.filter = Utils.castView(view, R.id.filter, "field 'filter'", Button.class);
    view2131362244 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filter();
      }
    });
    target.paymentdetails = Utils.findRequiredViewAsType(source, R.id.paymentdetails, "field 'paymentdetails'", LinearLayout.class);
    target.financedatalist = Utils.findRequiredViewAsType(source, R.id.financedatalist, "field 'financedatalist'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FinanceActivity target = this.target;
    // unbind may run only once; a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title_tv = null;
    target.startDate = null;
    target.endDate = null;
    target.monthend = null;
    target.monthstart = null;
    target.totalpayment = null;
    target.taxes = null;
    target.commission = null;
    target.lbl_commission = null;
    target.totalworkingamount = null;
    target.back_iv = null;
    target.rl_toolbar = null;
    target.getpaymentdetails = null;
    target.showpaymentdetails = null;
    target.filter = null;
    target.paymentdetails = null;
    target.financedatalist = null;

    // Removing each listener drops the reference to the activity that the anonymous listener
    // holds.
    view2131362750.setOnClickListener(null);
    view2131362750 = null;
    view2131362214.setOnClickListener(null);
    view2131362214 = null;
    view2131361992.setOnClickListener(null);
    view2131361992 = null;
    view2131362244.setOnClickListener(null);
    view2131362244 = null;
  }
}
