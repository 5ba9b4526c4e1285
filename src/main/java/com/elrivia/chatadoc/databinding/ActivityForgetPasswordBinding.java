/*
 * Base class that exposes the forgot-password layout's e-mail field and submit button and holds
 * the bound ForgetPasswordViewModel; the Impl supplies the views and the setter.
 */
package com.elrivia.chatadoc.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.elrivia.chatadoc.forgetPassword.viewmodel.ForgetPasswordViewModel;

/** Binding of layout activity_forget_password, variable forgetVar. */
public abstract class ActivityForgetPasswordBinding extends ViewDataBinding {
    public final EditText email;
    public final Button submit;

    @Bindable
    protected ForgetPasswordViewModel mForgetVar;

    protected ActivityForgetPasswordBinding(Object bindingComponent, View root, int localFieldCount,
                                            EditText email, Button submit) {
        super(bindingComponent, root, localFieldCount);
        this.email = email;
        this.submit = submit;
    }

    /**
     * Setting the variable through this method, not the field, is what schedules the refresh of
     * the views.
     */
    public abstract void setForgetVar(@Nullable ForgetPasswordViewModel forgetVar);

    @Nullable
    public ForgetPasswordViewModel getForgetVar() {
        return mForgetVar;
    }
}
