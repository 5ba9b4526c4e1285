/*
 * Passes the JSON body to a new INetwork's postForgetPassword and returns the raw Retrofit
 * response.
 */
package com.elrivia.chatadoc.repository

import com.elrivia.chatadoc.forgetPassword.data.INetwork
import com.google.gson.JsonObject
import retrofit2.Response

class ForgetPasswordRepository {

    suspend fun validateEmail(email: JsonObject) : Response<JsonObject> {

        return INetwork().postForgetPassword(email)
    }
}
