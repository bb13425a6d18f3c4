/*
 * Login screen: it reads the GPS position when created and checks the email and password fields.
 * It then asks for a push registration token, and only once a token arrives does it post the
 * credentials, token and position as JSON to the login endpoint on a background thread. On a reply
 * whose "success" is "true", it copies the returned id, token, name and email into GlobalData
 * static fields, SessionManager and two SharedPreferences files, then starts MainActivity in a
 * cleared task. Otherwise it shows the server's error text, or a connectivity message when no JSON
 * came back.
 */
package com.talvavo.live;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.talvavo.live.Helper.CustomDialog;
import com.talvavo.live.Helper.PostHelper;
import com.talvavo.live.gcm.GCMClientManager;
import com.talvavo.live.globalclass.GlobalData;
import com.talvavo.live.gps.GPSTracker;
import com.talvavo.live.session.SessionManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    /**
     * Login endpoint copied from Constants when this class loads.
     */
    private static final String LOGIN_URL = Constants.LOGIN_URL;
    private EditText et_Email, et_Password;
    private TextView signup;
    String PROJECT_NUMBER = Constants.GCM_KEY;
    private GCMClientManager pushClientManager;
    /**
     * Set by the push registration callback and read by the background request, which also saves
     * it through SessionManager.
     */
    String registrationID;
    private ProgressDialog progressDialog;
    RequestQueue requestQueue;

    SessionManager sessionManager;
    /**
     * Filled only by gpss() during onCreate and sent with the login request, so both stay 0.0 when
     * no location was available then.
     */
    double latitude,longitude;
    /**
     * Name of the SharedPreferences file where the logged-in user id is written under "KeyId";
     * SignUp uses the same file name and key.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    public static final String Device_Token = "device_token";
    GPSTracker gpsTracker;

    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sessionManager = new SessionManager();
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        // The tracker must exist before gpss() runs below.
        gpsTracker = new GPSTracker(Login.this);

        signup = (TextView) findViewById(R.id.signup);
        // Status bar color can only be set on API 21 and above
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(0xFFFF5722);
        }
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signup = new Intent(Login.this, SignUp.class);
                startActivity(signup);
            }
        });


       // Position is read once here and is not refreshed before submit sends it.
       gpss();


        requestQueue = Volley.newRequestQueue(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        et_Email = (EditText) findViewById(R.id.et_Email);
        et_Password = (EditText) findViewById(R.id.et_Password);
    }

    /**
     * If the tracker reports a usable location, keeps it in the fields and stores it as text
     * through SessionManager under "Latitude" and "Longitude"; otherwise it only shows the
     * tracker's settings prompt and the fields keep their previous values.
     */
    private void gpss() {
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();

            sessionManager.setLat(Login.this , "Latitude" , String.valueOf(latitude));
            sessionManager.setLng(Login.this , "Longitude" ,String.valueOf(longitude));


        }
        else{
            gpsTracker.showSettingsAlert();
        }
    }



    /**
     * Closes the screen; overridePendingTransition is called right after finish so the left-slide
     * animation applies to this exit.
     */
    public void backArrowImg(View view) {

        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

    }

    /**
     * Checks run in order and the first match wins: both fields empty shows a dialog, one empty
     * field gets an inline error and focus, and only two non-empty fields start the login. Input
     * is trimmed first, so a password of spaces counts as empty.
     */
    public void submit(View view) {
        final String email = et_Email.getText().toString().trim();
        final String password = et_Password.getText().toString().trim();

        // For example, "" and "" opens the dialog, while "a@b" and "" falls through to the
        // password error.
        if (email.length() == 0 && password.length() == 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Login.this);
            alertDialog.setTitle("Binder");
            alertDialog.setMessage("All Fields Are Mandatory !");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();

        } else if (email.length() == 0) {
            et_Email.setError("Enter the Required Field");
            et_Email.requestFocus();
        } else if (password.length() == 0) {
            et_Password.setError("Enter The Requires Field");
            et_Password.requestFocus();
        }
        else if (email.length() != 0 && password.length() != 0) {
            pushClientManager = new GCMClientManager(Login.this, PROJECT_NUMBER);
            // The network request starts only inside onSuccess; on failure the handler defers to
            // the base class and no login is sent.
            pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
                @Override
                public void onSuccess(String registrationId, boolean isNewRegistration) {
                    registrationID = registrationId;

                    // onPreExecute and onPostExecute run on the UI thread around the network call
                    // in doInBackground; the dialog cannot be cancelled, so the screen stays
                    // blocked until the reply is handled.
                    new AsyncTask<JSONObject, JSONObject, JSONObject>() {
                        CustomDialog customDialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            customDialog = new CustomDialog(Login.this);
                            customDialog.setCancelable(false);
                            customDialog.show();
                        }

                        @Override
                        protected JSONObject doInBackground(JSONObject... params) {
                            // Request body: credentials, push token, the coordinates captured at
                            // creation (sent as numbers) and fixed "manual" and "android" markers.
                            JSONObject jsonObject = new JSONObject();
                            JSONObject jsonObject1 = null;
                            try {
                                jsonObject.put("email", email);
                                jsonObject.put("password", password);
                                jsonObject.put("device_token", registrationID);
                                jsonObject.put("latitude", latitude);
                                jsonObject.put("longitude", longitude);
                                jsonObject.put("login_by", "manual");
                                jsonObject.put("device_type", "android");

                                // The token is stored before the post, so it is kept even when the
                                // login itself fails.
                                sessionManager.setDeviceToken(Login.this, "DeviceToken", registrationID);
                                PostHelper postHelper = new PostHelper(Login.this);
                                // A JSONException or IOException is printed and leaves jsonObject1
                                // null, which onPostExecute reports as a connectivity problem.
                                jsonObject1 = postHelper.Post(LOGIN_URL, jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return jsonObject1;
                        }

                        @Override
                        protected void onPostExecute(JSONObject jsonObject) {
                            super.onPostExecute(jsonObject);
                            customDialog.dismiss();
                            if (jsonObject != null) {
                                // optString gives "" for a missing key, so a reply without
                                // "success" takes the error branch; the case-insensitive compare
                                // also accepts "TRUE".
                                if (jsonObject.optString("success").equalsIgnoreCase("true")) {

                                    String id = jsonObject.optString("id");
                                    String token = jsonObject.optString("token");
                                    String name = jsonObject.optString("name");
                                    String email = jsonObject.optString("email");
                                    String gender = jsonObject.optString("gender");
                                    String picture = jsonObject.optString("picture");



                                    // The picture address goes into the "Prefs" file, not the
                                    // MyPrefs file used for "KeyId".
                                    getSharedPreferences("Prefs", MODE_PRIVATE).edit().putString("pic", picture).apply();
                                    GlobalData.LOGINUSERID = id;
                                    GlobalData.LOGINTOKEN = token;
                                    GlobalData.LOGINNAME = name;
                                    GlobalData.LOGINEMAIL = email;

                                    // Copies the login values into the signup-named GlobalData
                                    // fields, so both sets hold the same user after a login.
                                    GlobalData.SIGNUPTOKEN = GlobalData.LOGINTOKEN;
                                    GlobalData.USERID = GlobalData.LOGINUSERID;
                                    GlobalData.USERNAME = GlobalData.LOGINNAME;
                                    GlobalData.EMAIL = GlobalData.LOGINEMAIL;


                                    // The same values are also persisted through SessionManager
                                    // under fixed keys.
                                    sessionManager.setSignUserId(Login.this, "SignUserId", id);
                                    sessionManager.setSignUserToken(Login.this, "SignUserToken", token);
                                    sessionManager.setSignUserName(Login.this, "SignUsername", name);
                                    sessionManager.setSignEmail(Login.this, "SignEmail", email);
                                    sessionManager.setSignGender(Login.this, "SignGender", gender);

                                    // Marks the user as logged in inside the "Prefs" file.
                                    getSharedPreferences("Prefs", MODE_PRIVATE).edit().putBoolean("isLoggedin", true).apply();

                                    // commit writes synchronously, unlike the apply calls used for
                                    // the "Prefs" file.
                                    editor.putString("KeyId", id);
                                    editor.commit();


                                    // The "status" preference holds the user id.
                                    sessionManager.setPreferences(Login.this, "status", id);
                                    Log.e("LoginId" ,GlobalData.USERID);

                                    // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                    // pressing Back in MainActivity does not return to this
                                    // screen.
                                    Intent i = new Intent(Login.this, MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(i);
                                    finish();
                                    // Called after finish so the right-slide animation replaces
                                    // the default exit.
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                } else {

                                    // Joins every entry of "error_messages" with no separator,
                                    // e.g. ["Wrong ", "password"] gives "Wrong password". If that
                                    // key is missing or not an array, getJSONArray throws and the
                                    // "error" field is shown instead, as empty text when it too is
                                    // absent.
                                    try {
                                        JSONArray jsonArray = jsonObject.getJSONArray("error_messages");
                                        StringBuilder stringBuilder = new StringBuilder("");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            stringBuilder.append(jsonArray.optString(i));
                                        }
                                        Toast.makeText(Login.this, "" + stringBuilder, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Toast.makeText(Login.this, "" + jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } else {
                                // A null reply means the post threw or returned nothing.
                                Toast.makeText(Login.this, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                }

                // Registration failure only reaches the base handler; no dialog is shown and no
                // request is made.
                @Override
                public void onFailure(String ex) {
                    super.onFailure(ex);
                }
            });
        }

    }
}
