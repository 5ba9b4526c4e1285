/*
 * Callbacks a screen implements to hear the start, success message or failure message of a
 * password-change request.
 */
package com.elrivia.chatadoc.changepassword.callbacks

interface ChangePasswordListner {
    fun onStarted()
    fun onSuccess(changeResponse: String)
    fun onFailed(msg: String)
}
