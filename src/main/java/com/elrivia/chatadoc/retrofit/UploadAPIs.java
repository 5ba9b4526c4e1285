/*
 * Declares Retrofit multipart upload endpoints; each sends a file part plus text parts and returns
 * the raw response body.
 */
package com.elrivia.chatadoc.retrofit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadAPIs {

    //Update User Profile Pic
    @Multipart
    @POST("/mobilepatient/UpdatePatientProfileImage")
    Call<ResponseBody>uploadImage(@Part MultipartBody.Part file, @Part("name") RequestBody name,@Part("user_id") String user_id);

    //ImageCapturedService
    @Multipart
    @POST("/mobileappointment/SaveCaptureImage")
    Call<ResponseBody>uploadImageSaveCaptureImage(@Part MultipartBody.Part file, @Part("name") RequestBody name);

    //Save Report
    @Multipart
    @POST("/mobileappointment/SaveReports")
    Call<ResponseBody>uploadImageSaveReport(@Part MultipartBody.Part file, @Part("name") RequestBody name, @Part("report_name") RequestBody report_name, @Part("report_type") RequestBody report_type);

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path, while
     * the other paths start with a slash and keep only the host. It overloads uploadImage, so
     * callers select it by the four-part argument list.
     */
    @Multipart
    @POST("mobilehcp/uploadHcpSignature")
    Call<ResponseBody>uploadImage(@Part MultipartBody.Part file, @Part("hcpId") RequestBody hcpId, @Part("sessionId") RequestBody sessionId, @Part("name") RequestBody serverName);


}
