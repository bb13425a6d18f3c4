/*
 * Shows the signed-in user's profile screen. onCreate binds the views, gives the image pager the
 * still-empty strImages list, and starts a background fetch built from the stored user id and
 * token. When the fetch returns, onPostExecute fills name and age, shows or hides the about, work
 * and school rows, appends one generated TextView per dropdown and slider answer, and fills
 * strImages before notifying the pager adapter. On an unsuccessful response it toasts the server's
 * messages, and for error code 104 it opens StartPage and closes this screen; three click handlers
 * open other screens.
 */
package com.talvavo.live.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvavo.live.Constants;
import com.talvavo.live.Helper.CustomDialog;
import com.talvavo.live.Helper.GetHelper;
import com.talvavo.live.MainActivity;
import com.talvavo.live.ModelClass.DataModel;
import com.talvavo.live.ModelClass.Interest;
import com.talvavo.live.R;
import com.talvavo.live.StartPage;
import com.talvavo.live.adapters.InterestGridAdapter;
import com.talvavo.live.adapters.SlidingImage_Adapter;
import com.talvavo.live.session.SessionManager;
import com.merhold.extensiblepageindicator.ExtensiblePageIndicator;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {
    /**
     * desg, school and about are label views paired with tv_Profile_Designation, tv_Profile_School
     * and tv_Profile_About; each label is shown or hidden together with its value view in
     * onPostExecute.
     */
    TextView tv_Profile_Name, tv_Profile_Designation,desg, tv_Profile_Age, tv_Profile_About, tv_Profile_School,school, tv_Profile_ExperienceInYears,
            tv_Profile_Industry, tv_Profile_Fitness, tv_Profile_Music, tv_Profile_Books, tv_Profile_HighestQualification, tv_Profile_MonthlyIncome, tv_Profile_Cooking,about;

    private ViewPager viewPager;
    SessionManager sessionManager;
    SlidingImage_Adapter slidingImage_adapter;
    ExtensiblePageIndicator circleIndicator;

    /**
     * Containers that receive the TextViews built by createNewTextView, one per dropdown answer
     * and one per slider answer, or a single placeholder when a list is empty.
     */
    LinearLayout DropDownAnswers, SliderAnswers;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        viewPager = (ViewPager) findViewById(R.id.pager);
        circleIndicator = (ExtensiblePageIndicator) findViewById(R.id.indicator);

        sessionManager = new SessionManager();

        //MyProfile Layout
        tv_Profile_Name = (TextView) findViewById(R.id.tv_Profile_Name);
        tv_Profile_Age = (TextView) findViewById(R.id.tv_Profile_Age);
        tv_Profile_Designation = (TextView) findViewById(R.id.tv_Profile_Designation);
        tv_Profile_About = (TextView) findViewById(R.id.tv_Profile_About);
        tv_Profile_School = (TextView) findViewById(R.id.tv_Profile_school);
        school = (TextView) findViewById(R.id.school);
        desg = (TextView) findViewById(R.id.desg);
        about= (TextView) findViewById(R.id.about);

        DropDownAnswers = (LinearLayout) findViewById(R.id.dropDownAnswers);
        SliderAnswers = (LinearLayout) findViewById(R.id.swiperAnwsers);

        // The fetch is asynchronous, so the adapter created below first sees an empty strImages;
        // onPostExecute runs on the main thread only after onCreate returns, so
        // slidingImage_adapter is already set when it calls notifyDataSetChanged.
        operation();

        slidingImage_adapter = new SlidingImage_Adapter(this, strImages);
        viewPager.setAdapter(slidingImage_adapter);
        circleIndicator.initViewPager(viewPager);

    }

    //----------------------------------- MY_PROFILE---------------------------------------

    int i = 1;
    RecyclerView mRecyclerView;
    private InterestGridAdapter adapter;
    private ArrayList<Interest> interestArrayList = new ArrayList<>();
    /**
     * Filled in onPostExecute after being handed to SlidingImage_Adapter in onCreate, then the
     * adapter is notified of the change.
     */
    ArrayList<DataModel> strImages = new ArrayList<>();

    private void operation() {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            // Created in onPreExecute and dismissed at the start of onPostExecute, before any
            // branch, so it closes on success, on a server error and on a null result alike.
            CustomDialog customDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                customDialog = new CustomDialog(Profile.this);
                // Not cancelable, so the user cannot dismiss the dialog while the request is still
                // running.
                customDialog.setCancelable(false);
                customDialog.show();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                // Stays null when GetHelper throws JSONException or IOException; onPostExecute
                // treats null as a connection problem and shows the internet toast.
                JSONObject object = null;
                try {
                    // The user id is appended straight after Constants.PROFILEURL and the token
                    // after "&token=", so for id 42 and token abc the tail of the URL is
                    // "42&token=abc".
                    String PROFILEURL = Constants.PROFILEURL + sessionManager.getSignUserId(Profile.this, "SignUserId") + "&token=" + sessionManager.getSignUserToken(Profile.this, "SignUserToken");
                    GetHelper getHelper = new GetHelper(Profile.this);
                    object = getHelper.run(PROFILEURL);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                Log.e("ProfileData", "" + jsonObject);
                customDialog.dismiss();
                if (jsonObject != null) {
                    // Compared as text without case, so both a JSON boolean true and a string such
                    // as "TRUE" count as success.
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("user");
                        tv_Profile_Name.setText(jsonObject1.optString("username"));
                        tv_Profile_Age.setText(jsonObject1.optString("age"));
                        Log.e("MyTest", "Work: " + jsonObject1.optString("work") + " Des: " + jsonObject1.optString("description"));
                        // optString gives "" for a missing key, so a missing and an empty
                        // description both hide the row and its label.
                        if (!jsonObject1.optString("description").equals("")) {
                            about.setVisibility(View.VISIBLE);
                            tv_Profile_About.setVisibility(View.VISIBLE);
                            tv_Profile_About.setText(jsonObject1.optString("description"));
                        } else {
                            tv_Profile_About.setVisibility(View.GONE);
                            about.setVisibility(View.GONE);
                        }
                        if (!jsonObject1.optString("work").equals("")) {
                            desg.setVisibility(View.VISIBLE);
                            tv_Profile_Designation.setVisibility(View.VISIBLE);
                            tv_Profile_Designation.setText(jsonObject1.optString("work"));
                        } else {
                            tv_Profile_Designation.setVisibility(View.GONE);
                            desg.setVisibility(View.GONE);
                        }
                        if (!jsonObject1.optString("school").equals("")) {
                            school.setVisibility(View.VISIBLE);
                            tv_Profile_School.setVisibility(View.VISIBLE);
                            tv_Profile_School.setText(jsonObject1.optString("school"));
                        } else {
                            tv_Profile_School.setVisibility(View.GONE);
                            school.setVisibility(View.GONE);
                        }

                        // The dropdown and slider arrays are read from the top-level response,
                        // while the profile fields and images come from the nested "user" object.
                        JSONArray jsonArray = jsonObject.optJSONArray("dropdown");
                        Log.e("DropdownArray", "" + jsonArray.length());
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectRes = jsonArray.optJSONObject(i);
                                // For question "Q" and option "A" the added text is "Q", a blank
                                // line, then a tab, " -A" and a trailing newline.
                                DropDownAnswers.addView(createNewTextView(jsonObjectRes.optString("question") + "\n\n" + "\t -"+ jsonObjectRes.optString("option") + "\n"));
                            }
                        }else {
                            // When the array is empty a single placeholder line is added instead
                            // of answers.
                            DropDownAnswers.addView(createNewTextView("Oops! Not yet filled."));
                        }

                        JSONArray jsonArray1 = jsonObject.optJSONArray("slider");
                        Log.e("SliderArray", "" + jsonArray1.length());
                        if (jsonArray1.length() > 0) {
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObjectRes = jsonArray1.optJSONObject(j);
                                // Same layout as the dropdown answers, but the value is read from
                                // the key "silder_value".
                                SliderAnswers.addView(createNewTextView(jsonObjectRes.optString("question")+"\n\n" + "\t -"+jsonObjectRes.optString("silder_value")+"\n"));
                            }
                        }else {
                            SliderAnswers.addView(createNewTextView("Oops! Not yet filled."));
                        }

                        // Images are taken from the nested user object, not from the top-level
                        // response.
                        JSONArray jsonArray2 = jsonObject1.optJSONArray("images");
                        Log.v("JArray",jsonArray2.toString());
                        if (jsonArray2.length()>0){
                            for (int k = 0; k < jsonArray2.length(); k++){
                                String img = jsonArray2.optString(k);
                                // Images whose URL ends in "user.png" are skipped. If every entry
                                // is one of those, or the array is empty, the default image is
                                // added below.
                                if (!img.endsWith("user.png")) {
                                    DataModel dataModel = new DataModel();
                                    dataModel.setSlideImage(img);
                                    strImages.add(dataModel);
                                }
                            }
                        }
                        if (strImages.isEmpty()) {
                            DataModel dataModel = new DataModel();
                            // The fallback keeps the pager from being empty: with no usable image
                            // URLs, one default image built from Constants.BASE_URL is shown.
                            dataModel.setSlideImage(Constants.BASE_URL + "/flamerui/img/user.png");
                            strImages.add(dataModel);
                        }
                        // Tells the adapter that strImages now holds the loaded or default images,
                        // so the pager redraws its pages.
                        slidingImage_adapter.notifyDataSetChanged();
                    } else {
                        try {
                            // getJSONArray throws when "error_messages" is absent or not an array,
                            // and the catch below then falls back to the "error" string and the
                            // error code check.
                            JSONArray errorMessageArray = jsonObject.getJSONArray("error_messages");
                            StringBuilder errorMsg = new StringBuilder("");

                            for (int k = 0; k < errorMessageArray.length(); k++) {
                                // Messages are joined with no separator, so ["a","b"] is shown as
                                // "ab".
                                errorMsg.append(errorMessageArray.optString(k));
                            }
                            Toast.makeText(Profile.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(Profile.this, jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
                            // The code is compared as text, so a numeric 104 and the string "104"
                            // both send the user to StartPage and close this screen.
                            if (jsonObject.optString("error_code").equalsIgnoreCase("104")) {
                                Intent i = new Intent(Profile.this, StartPage.class);
                                startActivity(i);
                                finish();
                            }

                        }
                    }
                } else {
                    Toast.makeText(Profile.this, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Click handler that opens MainActivity; this activity is not finished here.
     */
    public void backArrowImg(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void edit(View view) {
        // Opens ProfileEdit; the slide animation is applied after startActivity so that it covers
        // this transition.
        Intent intent = new Intent(this, ProfileEdit.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }


    public void customEdit(View view) {
        // Opens ProfileCustom with the same slide animation as edit.
        Intent intent = new Intent(this, ProfileCustom.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }


    /**
     * Builds a wrap-content TextView for the answer containers; "" + text turns a null argument
     * into the text "null".
     */
    private TextView createNewTextView(String text) {
        final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final TextView textView = new TextView(this);
        textView.setLayoutParams(lparams);
        textView.setText("" + text);

        return textView;
    }
}
