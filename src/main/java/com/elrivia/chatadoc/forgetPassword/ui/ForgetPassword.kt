/*
 * Password-reset screen that inflates its data-bound layout, gets the view model, hands it to the
 * binding and registers itself as the view model's listener. The view model then drives the screen
 * through the callbacks: a progress dialog while the request runs, then a toast with the server's
 * message.
 */
package com.elrivia.chatadoc.forgetPassword.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.elrivia.chatadoc.R
import com.elrivia.chatadoc.databinding.ActivityForgetPasswordBinding
import com.elrivia.chatadoc.forgetPassword.callbacks.ForgetListner
import com.elrivia.chatadoc.forgetPassword.viewmodel.ForgetPasswordViewModel
import com.elrivia.chatadoc.utils.ToastUtil
import com.elrivia.chatadoc.utils.Utils

class ForgetPassword : AppCompatActivity(), ForgetListner {

    /**
     * Instance method, so callers need a ForgetPassword object to build an explicit intent
     * targeting this activity.
     */
    fun getStartIntent(context: Context) : Intent{
        return Intent(context, ForgetPassword::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding : ActivityForgetPasswordBinding = DataBindingUtil.setContentView(this,R.layout.activity_forget_password)
        val viewModel = ViewModelProviders.of(this).get(ForgetPasswordViewModel::class.java)
        binding.forgetVar = viewModel
        // Without this the view model's callbacks are skipped through its null-safe calls, so no
        // progress dialog or result toast would appear.
        viewModel.forgetListner = this

    }

    override fun onStarted() {
        Utils.showProgressDialog(this)
    }

    override fun onSuccess(forgetResponse: String) {
        Utils.dismissProgressDialog()
        ToastUtil.showToast(this,forgetResponse)
        // Only success closes the screen; onFailed leaves it open so the user can retry.
        finish()
    }

    override fun onFailed(msg: String) {
        Utils.dismissProgressDialog()
        ToastUtil.showToast(this,msg)
    }
}
