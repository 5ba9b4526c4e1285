/*
 * Screen that lets a signed-in user change their password. It binds the layout to a
 * ChangePasswordViewModel, which reads the entered fields and runs the request. The activity
 * registers itself as the view model's listener and turns its callbacks into UI: a progress dialog
 * while the call runs, then a toast with the server's message. On success the screen closes; on
 * failure it stays open.
 */
package com.elrivia.chatadoc.changepassword.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.elrivia.chatadoc.R
import com.elrivia.chatadoc.changepassword.callbacks.ChangePasswordListner
import com.elrivia.chatadoc.changepassword.viewmodel.ChangePasswordViewModel
import com.elrivia.chatadoc.databinding.ActivityChangePasswordBinding
import com.elrivia.chatadoc.utils.ToastUtil
import com.elrivia.chatadoc.utils.Utils

class ChangePassword : AppCompatActivity(), ChangePasswordListner {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activityChangePasswordBinding: ActivityChangePasswordBinding =
            DataBindingUtil.setContentView(
                this,
                R.layout.activity_change_password
            )

        val changepasswordViewModel =
            ViewModelProviders.of(this).get(ChangePasswordViewModel::class.java)
        activityChangePasswordBinding.changepassword = changepasswordViewModel
        // Must be set before the user submits, because the view model's callbacks do nothing while
        // the listener is null.
        changepasswordViewModel.changepasswordListner = this

        title = "Change Password"
    }
    /**
     * This is an instance method, so a caller needs an existing ChangePassword object to build the
     * launch intent.
     */
    fun getStartIntent(context: Context): Intent {
        return Intent(context, ChangePassword::class.java)
    }


    override fun onStarted() {
        Utils.showProgressDialog(this)
    }

    override fun onSuccess(changeResponse: String) {
        Utils.dismissProgressDialog()
        ToastUtil.showToast(this,changeResponse)
        // Closes the screen only on success, so the toast outlives the activity.
        finish()
    }

    override fun onFailed(msg: String) {
        Utils.dismissProgressDialog()
        // The screen stays open so the user can correct the fields and submit again.
        ToastUtil.showToast(this, msg)
    }
}
