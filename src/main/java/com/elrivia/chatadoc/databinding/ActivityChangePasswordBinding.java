/*
 * Base class that exposes the change-password layout's views as final fields and holds the bound
 * ChangePasswordViewModel; ActivityChangePasswordBindingImpl supplies the views through the
 * constructor and implements the setter that triggers rebinding.
 */
package com.elrivia.chatadoc.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.elrivia.chatadoc.changepassword.viewmodel.ChangePasswordViewModel;

/** Binding of layout activity_change_password, variable changepassword. */
public abstract class ActivityChangePasswordBinding extends ViewDataBinding {
    public final EditText currentPassword;
    public final EditText newPassword;
    public final EditText confirmPassword;
    public final Button submit;

    @Bindable
    protected ChangePasswordViewModel mChangepassword;

    protected ActivityChangePasswordBinding(Object bindingComponent, View root, int localFieldCount,
                                            EditText currentPassword, EditText newPassword,
                                            EditText confirmPassword, Button submit) {
        super(bindingComponent, root, localFieldCount);
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
        this.submit = submit;
    }

    /**
     * Abstract so the subclass can flag the change and schedule a rebind; callers must use this
     * setter rather than the field.
     */
    public abstract void setChangepassword(@Nullable ChangePasswordViewModel changepassword);

    @Nullable
    public ChangePasswordViewModel getChangepassword() {
        return mChangepassword;
    }
}
