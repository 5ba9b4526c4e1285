/*
 * Connects FinanceDetailsActivity's annotated fields and its back-click handler to the views of
 * its layout, and undoes that in unbind. The one-argument constructor searches from the window's
 * decor view. Each lookup is given a description naming the field, so a missing id fails with a
 * message that names that field. The back icon is also kept in its own field so unbind can detach
 * its listener.
 */
package com.elrivia.chatadoc.finance.financedetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrivia.chatadoc.R;

public class FinanceDetailsActivity_ViewBinding implements Unbinder {
    private FinanceDetailsActivity target;

    private View view7f0a00c8;

    public FinanceDetailsActivity_ViewBinding(FinanceDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public FinanceDetailsActivity_ViewBinding(final FinanceDetailsActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.back_iv, "field 'back_iv' and method 'goback'");
        target.back_iv = Utils.castView(view, R.id.back_iv, "field 'back_iv'", ImageView.class);
        view7f0a00c8 = view;
        // The debouncing listener drops taps that follow in quick succession, so a fast double tap
        // calls goback once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goback();
            }
        });
        target.rl_toolbar = Utils.findRequiredViewAsType(source, R.id.rl_toolbar, "field 'rl_toolbar'", RelativeLayout.class);
        target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
        target.financedatalist = Utils.findRequiredViewAsType(source, R.id.financedatalist, "field 'financedatalist'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FinanceDetailsActivity target = this.target;
        // Clearing target first means a second unbind fails here instead of nulling the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back_iv = null;
        target.rl_toolbar = null;
        target.title_tv = null;
        target.financedatalist = null;

        view7f0a00c8.setOnClickListener(null);
        view7f0a00c8 = null;
    }
}
