/*
 * Wraps one private SharedPreferences file holding login, session and profile state, reading
 * through mPrefs and writing through the single editor mEdit. Each setter puts one value and
 * commits at once, and each getter supplies a fallback, mostly the empty string. addHCP, getHCP
 * and logoutHCP store, rebuild and clear a fixed set of HCPDTO profile keys, and
 * addPatientConfig/getPatientConfig do the same for the app and URL settings. The allergy fields
 * live only on the instance and are never written to the file.
 */
package com.elrivia.chatadoc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrivia.chatadoc.structure.HCPDTO;

public class AppPreferences {
    /**
     * Public key names for the configuration values handled by addPatientConfig and
     * getPatientConfig, matching the HCPDTO field names.
     */
    public static final String app_version ="app_version";
    public static final String app_desc ="app_desc";
    public static final String app_path ="app_path";
    public static final String app_type ="app_type";
    public static final String device_type ="device_type";
    public static final String supported_os ="supported_os";

    public static final String INDIA_RSS_URL ="INDIA_RSS_URL";
    public static final String GHANA_RSS_URL ="GHANA_RSS_URL";
    public static final String USA_RSS_URL ="USA_RSS_URL";
    public static final String CHECK_SYMPTOMS_URL ="CHECK_SYMPTOMS_URL";


    private static final String PREF_NAME = "EasyvitalsDr"; // User tracker preference name

    public static final String user_password = "user_password";
    public static final String user_uuid = "user_uuid";

    private static final String KEY_EMAIL = "email";
    private static final String KEY_USER_ID = "_id";
    private static final String AES_KEY = "AESKey";

    private static final String KEY_IS_ACCOUNT_STATUS = "ACCOUNT_STATUS";

    private static final String KEY_USER_NAME = "USER_NAME";

    private static final String HCP_FNAME = "HCP_firstName";
    private static final String HCP_MNAME = "HCP_middleName";
    private static final String HCP_LNAME = "HCP_lastName";
    /**
     * The same key backs setHcpImage/getHcpImage and the Image field in addHCP/getHCP, so
     * whichever wrote last wins, and logoutHCP removes it for both.
     */
    private static final String HCP_IMAGE = "HCP_image";
    private static final String KEY_FCM_TOKEN = "FCM_Token";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String HCP_USER_ID = "HCP_userId";
    private static final String HCP_HCP_ID = "HCP_Id";
    private static final String HCP_LOGOUT_PERMISSION = "LogoutPermission";
    private static final String HCP_USERNAME = "HCP_Username";
    private static final String HCP_rgID = "regId";
    private static final String HCP_rxID = "rexId";
    /**
     * Same string as KEY_EMAIL, so setEmail and addHCP write one shared entry, getEmail equals
     * getHCP().email, and logoutHCP also removes the value set by setEmail.
     */
    private static final String HCP_email = "email";
    private static final String HCP_phone = "phone";

    private static final String HCP_country = "country";
    private static final String HCP_degree = "degree";
    private static final String HCP_npi_no = "npi_no";
    private static final String HCP_signature = "signature";

    /**
     * Plain instance state, not persisted: a new AppPreferences starts with id 0 and null name and
     * comment.
     */
    private int allergy_id;
    private String allergy_name;
    private String allergy_comment;

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEdit;

    /**
     * If getSharedPreferences or edit() throws, the exception is only printed and mPrefs/mEdit
     * stay null, so any later getter or setter on this instance would throw NullPointerException.
     */
    public AppPreferences(Context context) {
        try {
            // Accessing user tracker preferences
            mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // One editor is reused by every setter, so a commit() flushes every pending put made
            // through this instance, not only the one in its own method.
            mEdit = mPrefs.edit(); // Accessing editor
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAllergy_id() {
        return allergy_id;
    }

    public void setAllergy_id(int allergy_id) {
        this.allergy_id = allergy_id;
    }

    public String getAllergy_name() {
        return allergy_name;
    }

    public void setAllergy_name(String allergy_name) {
        this.allergy_name = allergy_name;
    }

    public String getAllergy_comment() {
        return allergy_comment;
    }

    public void setAllergy_comment(String allergy_comment) {
        this.allergy_comment = allergy_comment;
    }

    public String getUserName() {
        return mPrefs.getString(KEY_USER_NAME, "");
    }

    /**
     * commit() writes to disk synchronously on the calling thread, and its boolean success result
     * is ignored in every setter here.
     */
    public void setUserName(String userName) {
        mEdit.putString(KEY_USER_NAME, userName);
        mEdit.commit();
    }

    public String getHcpImage() {
        return mPrefs.getString(HCP_IMAGE, "");
    }

    public void setHcpImage(String HcpImage) {
        mEdit.putString(HCP_IMAGE, HcpImage);
        mEdit.commit();
    }
    public String getHCPSignature() {
        return mPrefs.getString(HCP_signature, "");
    }
    public void setHCPSignature(String user_signature) {
        mEdit.putString(HCP_signature, user_signature);
        mEdit.commit();
    }
    public void setUserId(String user_id) {
        mEdit.putString(KEY_USER_ID, user_id);
        mEdit.commit();
    }
    public String getUserId() {
        return mPrefs.getString(KEY_USER_ID, "");
    }
    public void setAESKey(String aes_key) {
        mEdit.putString(AES_KEY, aes_key);
        mEdit.commit();
    }
    public String getAESKey() {
        return mPrefs.getString(AES_KEY, "");
    }

    public String getEmail() {
        return mPrefs.getString(KEY_EMAIL, "");
    }
    public void setEmail(String user_email) {
        mEdit.putString(KEY_EMAIL, user_email);
        mEdit.commit();
    }

    public String getUser_uuid() {
        return mPrefs.getString(user_uuid, "");
    }

    public void setUser_uuid(String uuid) {
        mEdit.putString(user_uuid, uuid);
        mEdit.commit();
    }

    /**
     * Reports false until setAccountStatus(true) has been committed, and again after the key is
     * removed.
     */
    public boolean isAccountStatusActive() {
        return mPrefs.getBoolean(KEY_IS_ACCOUNT_STATUS, false);
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException before
     * anything is stored.
     */
    public void setAccountStatus(Boolean status) {
        mEdit.putBoolean(KEY_IS_ACCOUNT_STATUS, status);
        mEdit.commit();
    }

    public void setFCMToken(String value) {
        mEdit.putString(KEY_FCM_TOKEN, value);
        mEdit.commit();
    }

    public String getFCMToken() {
        return mPrefs.getString(KEY_FCM_TOKEN, "");
    }

    public void setSessionId(String value) {
        mEdit.putString(KEY_SESSION_ID, value);
        mEdit.commit();
    }

    public String getSessionId() {
        return mPrefs.getString(KEY_SESSION_ID, "");
    }

    /**
     * All fifteen puts go into one commit, so the profile keys are saved together. A null field
     * removes its key instead of storing null, because putString with null acts as remove. For
     * example, HCP.RxId == null means a later getHCP returns "test" for RxId. A null HCP argument
     * throws NullPointerException before anything is put.
     */
    public void addHCP(HCPDTO HCP) {
        mEdit.putString(HCP_FNAME, HCP.FirstName);
        mEdit.putString(HCP_MNAME, HCP.MiddleName);
        mEdit.putString(HCP_LNAME, HCP.LastName);
        mEdit.putString(HCP_IMAGE, HCP.Image);
        mEdit.putString(HCP_USER_ID, HCP.UserId);
        mEdit.putString(HCP_HCP_ID,HCP.HCPId);
        mEdit.putString(HCP_USERNAME,HCP.Username);
        mEdit.putString(HCP_rgID,HCP.RgId);
        mEdit.putString(HCP_rxID,HCP.RxId);
        mEdit.putString(HCP_email,HCP.email);
        mEdit.putString(HCP_phone,HCP.phone);
        mEdit.putString(HCP_country,HCP.country);
        mEdit.putString(HCP_degree,HCP.degree);
        mEdit.putString(HCP_npi_no,HCP.npi_no);
        mEdit.putString(HCP_LOGOUT_PERMISSION,HCP.LogoutPermission);
        mEdit.commit();
    }
    /**
     * Putting null removes each of the fifteen profile keys, after which getHCP returns "" for
     * most fields and "test" for RxId and RgId. User id, user name, session id, FCM token, AES
     * key, signature, uuid, account status and config keys are not touched.
     */
    public void logoutHCP(){
        mEdit.putString(HCP_FNAME, null);
        mEdit.putString(HCP_MNAME,null);
        mEdit.putString(HCP_LNAME,null);
        mEdit.putString(HCP_IMAGE, null);
        mEdit.putString(HCP_USER_ID, null);
        mEdit.putString(HCP_HCP_ID,null);
        mEdit.putString(HCP_USERNAME,null);
        mEdit.putString(HCP_rgID,null);
        mEdit.putString(HCP_rxID,null);
        mEdit.putString(HCP_email,null);
        mEdit.putString(HCP_phone,null);
        mEdit.putString(HCP_country,null);
        mEdit.putString(HCP_degree,null);
        mEdit.putString(HCP_npi_no,null);
        mEdit.putString(HCP_LOGOUT_PERMISSION,null);
        mEdit.commit();
    }

    /**
     * Builds a new HCPDTO on each call. Only the fifteen keys written by addHCP are read, so
     * members such as rating, speciality or the config fields stay null in the result.
     */
    public HCPDTO getHCP() {
        HCPDTO HCP = new HCPDTO();
        HCP.FirstName = mPrefs.getString(HCP_FNAME, "");
        HCP.MiddleName = mPrefs.getString(HCP_MNAME, "");
        HCP.LastName = mPrefs.getString(HCP_LNAME, "");
        HCP.Image = mPrefs.getString(HCP_IMAGE, "");
        HCP.UserId = mPrefs.getString(HCP_USER_ID, "");
        HCP.HCPId= mPrefs.getString(HCP_HCP_ID, "");
        // Unlike the other profile fields, these two fall back to "test" rather than "" when the
        // key is missing.
        HCP.RxId= mPrefs.getString(HCP_rxID, "test");
        HCP.RgId= mPrefs.getString(HCP_rgID,"test");
        HCP.Username = mPrefs.getString(HCP_USERNAME,"");
        HCP.country= mPrefs.getString(HCP_country,"");
        HCP.phone= mPrefs.getString(HCP_phone,"");
        HCP.email= mPrefs.getString(HCP_email,"");
        HCP.degree= mPrefs.getString(HCP_degree,"");
        HCP.npi_no= mPrefs.getString(HCP_npi_no,"");
        HCP.LogoutPermission= mPrefs.getString(HCP_LOGOUT_PERMISSION,"");
        return HCP;
    }

    /**
     * Writes only the nine configuration keys in one commit, leaving the profile keys unchanged.
     * As in addHCP, a null field removes its key.
     */
    public void addPatientConfig(HCPDTO patient) {
        mEdit.putString(AppPreferences.app_version, patient.app_version);
        mEdit.putString(AppPreferences.app_desc, patient.app_desc);
        mEdit.putString(AppPreferences.app_path, patient.app_path);
        mEdit.putString(AppPreferences.device_type, patient.device_type);
        mEdit.putString(AppPreferences.supported_os, patient.supported_os);
        mEdit.putString(AppPreferences.INDIA_RSS_URL, patient.INDIA_RSS_URL);
        mEdit.putString(AppPreferences.GHANA_RSS_URL, patient.GHANA_RSS_URL);
        mEdit.putString(AppPreferences.USA_RSS_URL, patient.USA_RSS_URL);
        mEdit.putString(AppPreferences.CHECK_SYMPTOMS_URL, patient.CHECK_SYMPTOMS_URL);
        mEdit.commit();
    }

    /**
     * Returns a fresh HCPDTO with only configuration fields set. The three RSS URLs share one
     * fixed fallback when unset, while CHECK_SYMPTOMS_URL and the app fields fall back to "".
     */
    public HCPDTO getPatientConfig() {
        HCPDTO patient = new HCPDTO();
        patient.app_version = mPrefs.getString(AppPreferences.app_version, "");
        patient.app_desc = mPrefs.getString(AppPreferences.app_desc, "");
        patient.app_path = mPrefs.getString(AppPreferences.app_path, "");
        patient.device_type = mPrefs.getString(AppPreferences.device_type, "");
        patient.supported_os = mPrefs.getString(AppPreferences.supported_os, "");
        patient.INDIA_RSS_URL = mPrefs.getString(AppPreferences.INDIA_RSS_URL, "https://feeds.skynews.com/feeds/rss/technology.xml");
        patient.GHANA_RSS_URL = mPrefs.getString(AppPreferences.GHANA_RSS_URL, "https://feeds.skynews.com/feeds/rss/technology.xml");
        patient.USA_RSS_URL = mPrefs.getString(AppPreferences.USA_RSS_URL, "https://feeds.skynews.com/feeds/rss/technology.xml");
        patient.CHECK_SYMPTOMS_URL = mPrefs.getString(AppPreferences.CHECK_SYMPTOMS_URL, "");
        return patient;
    }

}
