/*
 * Callbacks for the start, success and failure of a forgot-password request.
 */
package com.elrivia.chatadoc.forgetPassword.callbacks

interface ForgetListner {
    fun onStarted()
    fun onSuccess(forgetResponse: String)
    fun onFailed(msg: String)
}
