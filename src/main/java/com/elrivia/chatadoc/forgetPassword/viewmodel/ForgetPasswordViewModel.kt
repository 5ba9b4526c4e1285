/*
 * Receives the email field through data binding and, on submit, checks it, posts it as a JSON body
 * through the repository inside a coroutine and reports the outcome to the listener. The listener
 * gets onStarted before the request, then onSuccess or onFailed.
 */
package com.elrivia.chatadoc.forgetPassword.viewmodel

import android.view.View
import androidx.lifecycle.ViewModel
import com.elrivia.chatadoc.forgetPassword.callbacks.ForgetListner
import com.elrivia.chatadoc.repository.ForgetPasswordRepository
import com.elrivia.chatadoc.utils.Coroutines
import com.elrivia.chatadoc.utils.Utils
import com.google.gson.JsonObject
import retrofit2.Response

class ForgetPasswordViewModel : ViewModel(){

    var email : String? = null
    var emailHint : String = "Enter Email Id"
    var forgetListner : ForgetListner? = null

    fun onSubmit(view: View){
        // An email that fails the check triggers no request and no callback.
        if(Utils.checkEmail(email)){
            forgetListner?.onStarted()
            Coroutines.main {
                val body : JsonObject = JsonObject()
                body.addProperty("email",email)

                val response : Response<JsonObject> = ForgetPasswordRepository().validateEmail(body)
                if(response.isSuccessful){
                    // Compares the element's JSON text, so a numeric 1 matches but the string "1"
                    // renders as "\"1\"" and goes to onFailed.
                    if (response.body()!!.get("success").toString() == "1") {
                        forgetListner?.onSuccess(response.body()!!.get("message").asString)
                    } else {
                        forgetListner?.onFailed(response.body()!!.get("message").asString)
                    }
                }else{
                    // Unsuccessful responses carry no body, so fall back to the HTTP status message
                    forgetListner?.onFailed(response.body()?.get("message")?.toString() ?: response.message())
                }
            }
        }
    }
}
