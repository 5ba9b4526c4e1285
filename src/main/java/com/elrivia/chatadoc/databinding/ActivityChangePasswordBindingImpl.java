/*
 * Setters and invalidateAll record dirty bits and request a rebind; executeBindings later reads
 * and clears those bits under the lock and pushes model values into the views. Text flows back
 * through three InverseBindingListeners attached as text watchers, and each writes its field into
 * whichever model is current when the edit happens. No local fields are observed, so changes to
 * the model's own properties do not refresh the views; only setting the variable does.
 */
package com.elrivia.chatadoc.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.elrivia.chatadoc.BR;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.changepassword.viewmodel.ChangePasswordViewModel;

/**
 * Binds the three password fields both ways to changepassword's currentpassword, newpassword and
 * confirmpassword, and the submit button to changepassword.onSubmit.
 */
public class ActivityChangePasswordBindingImpl extends ActivityChangePasswordBinding {
    /** Bit 0: changepassword changed; bit 1: the first binding. */
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Reads mChangepassword at call time, so after a new model is set the edits go to it; when no
     * model is set, typing is dropped.
     */
    private final InverseBindingListener currentPasswordAttrChanged = () -> {
        ChangePasswordViewModel changepassword = mChangepassword;
        if (changepassword != null) {
            changepassword.setCurrentpassword(TextViewBindingAdapter.getTextString(currentPassword));
        }
    };
    private final InverseBindingListener newPasswordAttrChanged = () -> {
        ChangePasswordViewModel changepassword = mChangepassword;
        if (changepassword != null) {
            changepassword.setNewpassword(TextViewBindingAdapter.getTextString(newPassword));
        }
    };
    private final InverseBindingListener confirmPasswordAttrChanged = () -> {
        ChangePasswordViewModel changepassword = mChangepassword;
        if (changepassword != null) {
            changepassword.setConfirmpassword(TextViewBindingAdapter.getTextString(confirmPassword));
        }
    };

    public ActivityChangePasswordBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.currentPassword),
                root.findViewById(R.id.newPassword), root.findViewById(R.id.confirmPassword),
                root.findViewById(R.id.submit));
        // Clears the layout's tag before setRootTag tags the root with this binding.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, so the all-ones starting value becomes just the
            // first-binding bit; a setChangepassword before the first pass then makes it 0x3.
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
        if (BR.changepassword == variableId) {
            setChangepassword((ChangePasswordViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setChangepassword(ChangePasswordViewModel changepassword) {
        mChangepassword = changepassword;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.changepassword);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed (the local field count is 0), so a field change never triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The snapshot and reset happen under the lock, so a flag set during the bind is kept for
        // the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ChangePasswordViewModel changepassword = mChangepassword;
        // Runs on a new model or on the first pass; a null model clears the texts and the click
        // listener.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(currentPassword, changepassword == null ? null : changepassword.getCurrentpassword());
            TextViewBindingAdapter.setText(newPassword, changepassword == null ? null : changepassword.getNewpassword());
            TextViewBindingAdapter.setText(confirmPassword, changepassword == null ? null : changepassword.getConfirmpassword());
            submit.setOnClickListener(changepassword == null ? null : changepassword::onSubmit);
        }
        // Runs only on the first pass or after invalidateAll, and after the texts above, so the
        // watchers are attached once and the initial text write does not echo back into the model.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setTextWatcher(currentPassword, null, null, null, currentPasswordAttrChanged);
            TextViewBindingAdapter.setTextWatcher(newPassword, null, null, null, newPasswordAttrChanged);
            TextViewBindingAdapter.setTextWatcher(confirmPassword, null, null, null, confirmPasswordAttrChanged);
        }
    }
}
