/*
 * Registration screen: when created it stores the GPS position in GlobalData and SessionManager,
 * and it records the gender chosen in the radio group. It lets the user pick a birth date no later
 * than eighteen years ago. sign() checks the fields in a fixed order, asks for a push token, and
 * then posts the details as JSON to the signup endpoint on a background thread. On success it
 * stores the returned id, token, name, email and gender in GlobalData, SessionManager and
 * SharedPreferences, then opens CreateProfile in a fresh task; otherwise it shows the server's
 * error text or a connectivity message. The coordinates reach the request only through
 * GlobalData.lat and GlobalData.lng, which gpss() sets once.
 */
package com.talvavo.live;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.volley.RequestQueue;
import com.talvavo.live.Helper.CustomDialog;
import com.talvavo.live.Helper.PostHelper;
import com.talvavo.live.Helper.SharedHelper;
import com.talvavo.live.gcm.GCMClientManager;
import com.talvavo.live.globalclass.GlobalData;
import com.talvavo.live.gps.GPSTracker;
import com.talvavo.live.profile.CreateProfile;
import com.talvavo.live.session.SessionManager;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Signup endpoint copied from Constants when this class loads.
     */
    private static final String SIGNUP_URL = Constants.SIGN_UP;
    private EditText tv_Email_SignUp, tv_Name_SignUp, tv_Password_SignUp;
    private TextView date_SignUp;
    private RadioGroup radioSexGroup;
    private RadioButton rb_Male_SignUp;
    private RadioButton rb_Female_SignUp;
    private CheckBox cb_check_SignUp;
    private TextView toLogin;
    private ProgressDialog progressDialog;
    String PROJECT_NUMBER = Constants.GCM_KEY;
    private GCMClientManager pushClientManager;
    /**
     * Set by the push registration callback; read by the background request and saved through
     * SessionManager and SharedHelper.
     */
    String registrationID;
    /**
     * Recreated on each date() call; it holds the date eighteen years before now.
     */
    private Calendar calendar;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mMinute, mHour;
    int selectedId;
    /**
     * Set only by the radio group listener; until a button is checked it stays null, and
     * org.json's put with a null value leaves the "gender" key out of the request.
     */
    String gender;
    GPSTracker gps;
    SessionManager sessionManager;

    RequestQueue requestQueue;

    /**
     * Same file name as Login's constant, so both screens write "KeyId" into one preferences file.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        sessionManager = new SessionManager();
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // The tracker must exist before gpss() runs on the next line.
        gps = new GPSTracker(SignUp.this);

        gpss();



        toLogin = (TextView) findViewById(R.id.toLogin);

        // toLogin opens the login page
        toLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent login = new Intent(SignUp.this, Login.class);
                startActivity(login);
            }
        });


        date_SignUp = (TextView) findViewById(R.id.tv_DateSignUp);
        tv_Email_SignUp = (EditText) findViewById(R.id.tv_Email_SignUp);
        tv_Name_SignUp = (EditText) findViewById(R.id.tv_Name_SignUp);
        tv_Password_SignUp = (EditText) findViewById(R.id.tv_Password_SignUp);
        radioSexGroup = (RadioGroup) findViewById(R.id.rg_SignUp);
        rb_Male_SignUp = (RadioButton) findViewById(R.id.rb_Male_SignUp);
        rb_Female_SignUp = (RadioButton) findViewById(R.id.rb_Female_SignUp);
        cb_check_SignUp = (CheckBox) findViewById(R.id.cb_check_SignUp);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);


        // Maps the checked button id to the text sent to the server; any other id leaves gender
        // unchanged.
        radioSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_Male_SignUp:
                        gender = "male";
                        break;
                    case R.id.rb_Female_SignUp:
                        gender = "female";
                        break;
                }

            }
        });


        signOperation();


    }

    /**
     * Unlike Login, the coordinates go into GlobalData as text, and that is what the request
     * reads. When no location is available, only the settings prompt is shown and GlobalData keeps
     * its prior values.
     */
    private void gpss() {
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            GlobalData.lat = String.valueOf(latitude);
            GlobalData.lng = String.valueOf(longitude);

            sessionManager.setLat(SignUp.this , "Latitude" , String.valueOf(latitude));
            sessionManager.setLng(SignUp.this , "Longitude" ,String.valueOf(longitude));

        }
        else{
            gps.showSettingsAlert();
        }
    }

    private void signOperation() {

    }

    /**
     * monthOfYear is zero-based, hence the +1, and no zero padding is added: day 5, month index 0
     * and year Y give "5-1-Y".
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        date_SignUp.setText(dayOfMonth+ "-" +(monthOfYear+1) + "-" + year );
    }


    /**
     * Closes the screen; the transition must follow finish to animate this exit.
     */
    public void backArrowImage(View view) {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


    /**
     * The same calendar, moved back eighteen years, is both the initial selection and the latest
     * selectable date, so a birth date less than eighteen years ago cannot be chosen.
     */
    public void date(View view) {
        calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -18);
        DatePickerDialog calendar18 = DatePickerDialog.newInstance(SignUp.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        calendar18.setMaxDate(calendar);
        calendar18.show(getFragmentManager(), "datePicker");

    }

    /**
     * Checks run top to bottom and the first failing one stops the flow: all fields empty, then
     * name, email presence, email containing "@", password, date and the terms box. Values are
     * trimmed first, so whitespace-only input counts as empty.
     */
    public void sign(View view) {


        final String name = tv_Name_SignUp.getText().toString().trim();
        final String email = tv_Email_SignUp.getText().toString().trim();
        final String password = tv_Password_SignUp.getText().toString().trim();
        final String date = date_SignUp.getText().toString().trim();


        // The dialog appears only when all four are empty; if only some are empty, the per-field
        // checks below report the first one.
        if (name.length() == 0 && email.length() == 0 && password.length() == 0 && date.length() == 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SignUp.this);
            alertDialog.setTitle("Binder");
            alertDialog.setMessage("All Fields Are Mandatory !");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } else if (name.length() == 0) {
            tv_Name_SignUp.setError("Enter The Required Field !");
            tv_Name_SignUp.requestFocus();
        } else if (email.length() == 0) {
            tv_Email_SignUp.setError("Enter The Required Field !");
            tv_Email_SignUp.requestFocus();
        } else if (!email.contains("@")) {
            tv_Email_SignUp.setError("Enter a valid Email");
            tv_Email_SignUp.requestFocus();
        } else if (password.length() == 0) {
            tv_Password_SignUp.setError("Enter The Required Field !");
            tv_Password_SignUp.requestFocus();
        }
        else if (date.length() == 0) {

            Toast.makeText(SignUp.this, "Please select your DOB", Toast.LENGTH_SHORT).show();
        } else if (!cb_check_SignUp.isChecked()) {
            Toast.makeText(SignUp.this, "Please accept the terms and conditions to continue", Toast.LENGTH_SHORT).show();
        } else {
            pushClientManager = new GCMClientManager(SignUp.this, PROJECT_NUMBER);
            // The signup post starts only after a push token is obtained.
            pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
                @Override
                public void onSuccess(String registrationId, boolean isNewRegistration) {
                    registrationID = registrationId;


                    new AsyncTask<JSONObject, JSONObject, JSONObject>() {
                        CustomDialog customDialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            customDialog = new CustomDialog(SignUp.this);
                            customDialog.setCancelable(false);
                            customDialog.show();
                        }

                        @Override
                        protected JSONObject doInBackground(JSONObject... params) {
                            // Request body: the form values, the gender from the radio group, an
                            // empty picture and the GlobalData coordinates as strings, whereas
                            // Login sends them as numbers.
                            JSONObject jsonObject1 = new JSONObject();
                            JSONObject jsonObject2 = null;
                            try {

                                jsonObject1.put("username", name);
                                jsonObject1.put("email", email);
                                jsonObject1.put("password", password);
                                jsonObject1.put("gender", gender);
                                jsonObject1.put("dob", date);
                                jsonObject1.put("login_by", "manual");
                                jsonObject1.put("picture", "");
                                jsonObject1.put("device_type", "android");
                                jsonObject1.put("device_token", registrationID);
                                jsonObject1.put("latitude" , GlobalData.lat);
                                jsonObject1.put("longitude" , GlobalData.lng);

                                // The token is saved before the post, so it is kept even if signup
                                // fails.
                                sessionManager.setDeviceToken(SignUp.this, "DeviceToken", registrationID);


                                PostHelper postHelper = new PostHelper(SignUp.this);
                                // A JSONException or IOException is printed and leaves jsonObject2
                                // null, which produces the connectivity toast.
                                jsonObject2 = postHelper.Post(SIGNUP_URL, jsonObject1.toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return jsonObject2;
                        }

                        @Override
                        protected void onPostExecute(JSONObject jsonObject) {
                            super.onPostExecute(jsonObject);

                            customDialog.dismiss();
                            if (jsonObject != null) {

                                Log.e("MyTest1" , "");

                                // optString gives "" when "success" is missing, which leads to the
                                // error branch.
                                if (jsonObject.optString("success").equalsIgnoreCase("true")) {

                                    Log.e("MyTest2" , "");
                                    String id = jsonObject.optString("id");
                                    String token = jsonObject.optString("token");
                                    String username = jsonObject.optString("username");
                                    String email = jsonObject.optString("email");
                                    String gender = jsonObject.optString("gender");

                                    // Only the signup-named GlobalData fields and GENDER are set
                                    // here; the LOGIN fields that Login fills stay untouched.
                                    GlobalData.USERID = id;
                                    GlobalData.SIGNUPTOKEN = token;
                                    Log.d("UserId", GlobalData.USERID);
                                    GlobalData.USERNAME = username;
                                    GlobalData.EMAIL = email;
                                    GlobalData.GENDER = gender;
                                    Log.v("Gender" , GlobalData.GENDER);

                                    // Same "KeyId" entry that Login writes, so later reads find
                                    // the id whichever screen created the session.
                                    editor.putString("KeyId", GlobalData.USERID);
                                    editor.commit();
                                    // String concatenation turns a null registrationID into the
                                    // text "null".
                                    SharedHelper.putKey(SignUp.this , "device_token", "" + registrationID);

                                    sessionManager.setSignUserId(SignUp.this, "SignUserId", id);
                                    sessionManager.setSignUserToken(SignUp.this, "SignUserToken", token);
                                    sessionManager.setSignUserName(SignUp.this, "SignUsername", username);
                                    sessionManager.setSignEmail(SignUp.this, "SignEmail", email);
                                    sessionManager.setSignGender(SignUp.this, "SignGender", gender);

                                    // The "status" preference holds the new user id, as it does
                                    // after login.
                                    sessionManager.setPreferences(SignUp.this, "status", GlobalData.USERID);



                                    // Marks the session as logged in inside the "Prefs" file, the
                                    // same flag Login sets.
                                    getSharedPreferences("Prefs" , MODE_PRIVATE).edit().putBoolean("isLoggedin" , true).apply();

                                    // A new account goes to CreateProfile rather than
                                    // MainActivity; the flags clear the back stack so Back does
                                    // not return to this form.
                                    Intent intent = new Intent(SignUp.this , CreateProfile.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);



                                } else {

                                    Log.e("MyTest3" , ""+jsonObject);

                                    // Joins the "error_messages" entries with no separator; if
                                    // that array is missing, the "error" field is shown instead,
                                    // as empty text when absent.
                                    try {
                                        Log.e("MyTest4" , ""+jsonObject);
                                        JSONArray jsonArray = jsonObject.getJSONArray("error_messages");
                                        StringBuilder stringBuilder = new StringBuilder("");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            stringBuilder.append(jsonArray.optString(i));

                                        }
                                        Toast.makeText(SignUp.this, "" + stringBuilder, Toast.LENGTH_SHORT).show();

                                    } catch (Exception e) {
                                        Log.e("MyTest5" , ""+jsonObject);
                                        Toast.makeText(SignUp.this, "" + jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
                                    }


                                }

                            } else {
                                Toast.makeText(SignUp.this, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                }

                // Registration failure only reaches the base handler; the form stays open and
                // nothing is posted.
                @Override
                public void onFailure(String ex) {
                    super.onFailure(ex);
                }
            });
        }
    }

}
