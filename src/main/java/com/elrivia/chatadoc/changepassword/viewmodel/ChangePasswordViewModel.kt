/*
 * Holds the change-password form fields and sends them to the server. The layout fills
 * currentpassword, newpassword and confirmpassword through data binding and calls onSubmit. Once
 * validate passes, it starts a coroutine that posts the session id and both passwords as JSON. It
 * then reports the outcome through the listener in the order onStarted, then either onSuccess or
 * onFailed.
 */
package com.elrivia.chatadoc.changepassword.viewmodel

import android.view.View
import androidx.lifecycle.ViewModel
import com.elrivia.chatadoc.changepassword.callbacks.ChangePasswordListner
import com.elrivia.chatadoc.forgetPassword.data.INetwork
import com.elrivia.chatadoc.utils.AppPreferences
import com.elrivia.chatadoc.utils.ApplicationContextProvider
import com.elrivia.chatadoc.utils.Coroutines
import com.elrivia.chatadoc.utils.ToastUtil
import com.google.gson.JsonObject
import retrofit2.Response

class ChangePasswordViewModel : ViewModel() {
    /**
     * Set by the activity; every callback uses a safe call, so a null listener silently drops the
     * result.
     */
    var changepasswordListner: ChangePasswordListner? = null
    var preferences = AppPreferences(ApplicationContextProvider.getContext())

    var currentpassword: String? = null
    var newpassword: String? = null
    var confirmpassword: String? = null

    fun onSubmit(view: View) {
        // Nothing is sent and no listener callback fires when validation fails; validate shows its
        // own toast instead.
        if (validate()) {
            changepasswordListner?.onStarted()
            Coroutines.main {
                val changepassword = JsonObject()
                changepassword.addProperty("SessionId",preferences.getSessionId())
                changepassword.addProperty("oldPassword", currentpassword)
                changepassword.addProperty("newPassword", newpassword)

                val response = postChangePassword(changepassword)
                if (response.isSuccessful) {
                    val json: JsonObject = response.body()!!
                    // This compares the element's JSON text, so a numeric success of 1 becomes "1"
                    // and counts as success, while any other value goes to onFailed.
                    if (json["success"].toString() == "1") {

                        changepasswordListner?.onSuccess(response.body()!!.get("message").asString)
                    } else {
                        changepasswordListner?.onFailed(response.body()!!.get("message").asString)
                    }
                } else {
                    // Error responses carry no parsed body; fall back to the HTTP status message
                    changepasswordListner?.onFailed(
                        response.body()?.get("message")?.toString() ?: response.message()
                    )
                }

            }
        }
    }

    /**
     * Checks run in a fixed order, and only the first failing one shows a toast. For example,
     * current "a", new "b" and confirm "c" pass the three empty checks and stop at the mismatch
     * message.
     */
    private fun validate(): Boolean {
        var valid = false

        if (currentpassword.isNullOrEmpty() ) {
            ToastUtil.showLongToast(ApplicationContextProvider.getContext(),"This field is required")
        } else if (newpassword.isNullOrEmpty() ) {
            ToastUtil.showLongToast(ApplicationContextProvider.getContext(),"Please enter new password.")
        } else if (confirmpassword.isNullOrEmpty() ) {
            ToastUtil.showLongToast(ApplicationContextProvider.getContext(),"Please enter confirm password.")
        } else if (confirmpassword != newpassword) {
            ToastUtil.showLongToast(ApplicationContextProvider.getContext(),"Please enter valid confirm password.")
        } else {
            valid = true
        }
        return valid
    }

    /**
     * Each call builds a new Retrofit client through INetwork.invoke before posting to the
     * change-password endpoint.
     */
    suspend fun postChangePassword(changepassword: JsonObject): Response<JsonObject> {
        return INetwork.invoke().postChangePassword(changepassword)
    }
}
