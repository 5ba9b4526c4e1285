package com.elrivia.chatadoc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;

import com.elrivia.chatadoc.loginActivities.LoginActivity;
import com.elrivia.chatadoc.repository.CallListRepository;
import com.elrivia.chatadoc.services.UpdateTokenService;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Helpers shared by the screens: the progress and message dialogs, sign-out, the date formats
 * the server and the screens use, and the state of the call in progress.
 */
public class Utils implements Constants {

    private static final String TAG = "ChatADoc";

    public static final SimpleDateFormat displayTimeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    public static final SimpleDateFormat timeFormat_24 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    /** The server's date. */
    public static final SimpleDateFormat displayDateFormatold = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /** The server's date followed by a displayTimeFormat time. */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
    public static final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static final SimpleDateFormat serverDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat NotesdateTimeFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
    /** "12 Mar,Tue": split on the comma into date and day. */
    public static final SimpleDateFormat DateDayFormat = new SimpleDateFormat("dd MMM,EEE", Locale.ENGLISH);
    public static final SimpleDateFormat RepeatDayFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat RepeatDayformatc = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
    /** The label of a day button; it holds the year, so it parses back to the full date. */
    public static final SimpleDateFormat RepeatDayformatday = new SimpleDateFormat("EEE dd MMM yyyy", Locale.ENGLISH);

    /** State of the call in progress, set from the push messages and the call screens. */
    public static String callStatus = "";
    public static String notification_message = "";
    public static String dialogTitle = "";
    public static String callEndIdLog = "";
    public static String call_start_time = "";
    public static String call_end_time = "";
    /** 1 while a video call runs. */
    public static int Call_Flag = 0;
    public static boolean List_Check = true;
    public static String UserUUID = "";

    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }

    public static void showMessageDialog(Context context, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Ends the session on this device and opens the login screen as a new task. Runs from push
     * handlers too, so it shows nothing itself.
     */
    public static void signOut(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        prefs.setSessionId("");
        prefs.logoutHCP();
        clearCallsDataBase();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void printLogs(String message) {
        Log.d(TAG, message);
    }

    /** Marks in the log that a screen has started. */
    public static void logfile() {
        Log.d(TAG, "logfile");
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Starts the background work that needs the signed-in session. */
    public static void startService(Context context) {
        context.startService(new Intent(context, UpdateTokenService.class));
    }

    public static boolean checkEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A blocking POST of a JSON body; returns the response text. Not for the main thread. */
    public static String postJSON(String url, JSONObject body) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body() == null ? null : response.body().string();
        }
    }

    public static ArrayAdapter<String> getSpinnerAdapter(Activity activity, String[] items, String hint) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** Disables a view for a second, so a second tap does not repeat its action. */
    public static void avoidDoubleClicks(View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 1000);
    }

    public static String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap StringToBitMap(String encoded) {
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Whole years since a yyyy-MM-dd birth date, or 0 when the text does not parse. */
    public static int getAge(String dob) {
        Date date;
        try {
            date = serverDateFormat.parse(dob);
        } catch (ParseException e) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        birth.setTime(date);
        int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            years--;
        }
        return years;
    }

    /** A server timestamp (yyyy-MM-dd'T'HH:mm:ss.SSS'Z', in UTC) in the notes' display form. */
    public static String changeDate(String serverDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return NotesdateTimeFormat.format(format.parse(serverDate));
        } catch (ParseException e) {
            return serverDate;
        }
    }

    /** Empties the stored list of the HCP's calls. */
    public static void clearCallsDataBase() {
        CallListRepository.getInstance().deleteAll();
    }

    /** The ScriptSure web app, to which the page and its session token are appended. */
    public static String ScriptsureURLWEB() {
        return "https://scriptsure.example/";
    }
}
