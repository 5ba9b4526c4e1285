/*
 * Retrofit API for the forgot-password and change-password endpoints. Each method posts a raw Gson
 * JsonObject and returns the full Response, so callers can check the HTTP status themselves. The
 * companion's invoke builds the client.
 */
package com.elrivia.chatadoc.forgetPassword.data

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface INetwork {

    @POST("mobileaccount/forgetLinkHcp")
    suspend fun postForgetPassword(@Body forgetEmail:JsonObject): Response<JsonObject>


    @POST("mobilepatient/ChangePassword")
    suspend fun postChangePassword(@Body changepassword:JsonObject): Response<JsonObject>




    companion object {
        // Builds a new client on every call; the relative endpoint paths resolve against the base
        // URL, and Gson converts JsonObject bodies both ways.
        operator fun invoke(): INetwork {
            return Retrofit.Builder()
                .baseUrl("https://service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(INetwork::class.java)
        }
    }
}
