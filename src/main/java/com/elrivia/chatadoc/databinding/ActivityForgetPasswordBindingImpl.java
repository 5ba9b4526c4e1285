/*
 * Uses the same dirty-flag scheme as the change-password binding, with one field. setForgetVar or
 * invalidateAll marks bits and requests a rebind, executeBindings applies the hint, the text and
 * the click listener, and a text watcher copies typed text back into forgetVar.email. Property
 * changes inside the model are not observed, so a new hint or e-mail reaches the view only when
 * the variable is set again.
 */
package com.elrivia.chatadoc.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.elrivia.chatadoc.BR;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.forgetPassword.viewmodel.ForgetPasswordViewModel;

/**
 * Binds the e-mail field both ways to forgetVar.email, its hint to forgetVar.emailHint and the
 * submit button to forgetVar.onSubmit.
 */
public class ActivityForgetPasswordBindingImpl extends ActivityForgetPasswordBinding {
    /** Bit 0: forgetVar changed; bit 1: the first binding. */
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Looks the model up on each edit, so typing while no model is bound changes nothing.
     */
    private final InverseBindingListener emailAttrChanged = () -> {
        ForgetPasswordViewModel forgetVar = mForgetVar;
        if (forgetVar != null) {
            forgetVar.setEmail(TextViewBindingAdapter.getTextString(email));
        }
    };

    public ActivityForgetPasswordBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.email), root.findViewById(R.id.submit));
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Construction leaves 0x2 here; a following setForgetVar makes it 0x3, so the first
            // pass sets the values and attaches the watcher.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false, which tells the caller that this layout has no such
        // variable.
        if (BR.forgetVar == variableId) {
            setForgetVar((ForgetPasswordViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setForgetVar(ForgetPasswordViewModel forgetVar) {
        mForgetVar = forgetVar;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.forgetVar);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ForgetPasswordViewModel forgetVar = mForgetVar;
        if ((dirtyFlags & 0x3L) != 0) {
            // The hint is set before the text; the hint, the text and the click listener are all
            // cleared when forgetVar is null.
            email.setHint(forgetVar == null ? null : forgetVar.getEmailHint());
            TextViewBindingAdapter.setText(email, forgetVar == null ? null : forgetVar.getEmail());
            submit.setOnClickListener(forgetVar == null ? null : forgetVar::onSubmit);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Attached on the first pass only, after the initial text write.
            TextViewBindingAdapter.setTextWatcher(email, null, null, null, emailAttrChanged);
        }
    }
}
