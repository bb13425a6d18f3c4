/*
 * Shows another user's profile and lets the viewer report that user or return to the cards screen.
 * In onCreateView the three ids are read from the "Prefs" preferences, then operation() posts them
 * on an AsyncTask and fills the name, age, about, distance, work, image pager and two answer lists
 * from the result. strImages backs the pager adapter. onPostExecute adds to it and then calls
 * notifyDataSetChanged. report() wires the large image to a confirmation dialog that posts a block
 * request with Volley and pops the back stack on success. Tapping the pager replaces the screen
 * with a fresh BinderFrag.
 */
package com.talvavo.live.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvavo.live.Constants;
import com.talvavo.live.Helper.CustomDialog;
import com.talvavo.live.Helper.PostHelper;
import com.talvavo.live.ModelClass.DataModel;
import com.talvavo.live.R;
import com.talvavo.live.StartPage;
import com.talvavo.live.adapters.SlidingImage_Adapter;
import com.talvavo.live.session.SessionManager;
import com.talvavo.live.singletons.AppController;
import com.merhold.extensiblepageindicator.ExtensiblePageIndicator;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMatch extends Fragment {

    /**
     * Set from getActivity in onCreateView, while activity is set in onAttach. Both refer to the
     * hosting activity.
     */
    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    TextView  tv_Profile_Name;
    TextView tv_Profile_Age;
    ImageView iv_ProfileMatch;
    /**
     * Sent as "id" in both the profile and the block request. Token goes with it as "token".
     */
    String Id;
    ExtensiblePageIndicator circleIndicator;
    LinearLayout DropDownAnswers;
    LinearLayout SliderAnswers;
    private ViewPager viewPager;
    SlidingImage_Adapter slidingImage_adapter;
    /**
     * Filled only in onPostExecute. Each entry holds one image URL for the pager.
     */
    ArrayList<DataModel> strImages = new ArrayList<>();
    TextView  tv_Profile_About;
    TextView tv_Profile_Designation,  tv_Profile_Books, tv_Profile_Cooking, tv_Profile_Fitness, tv_Profile_Music,
            tv_Profile_HighestQualification, tv_Profile_Industry, tv_Profile_ExperienceInYears, tv_Profile_MonthlyIncome;
    /**
     * Set by the pager click listener just before it is used in a fragment transaction.
     */
    Fragment fragment = null;
    Class fragmentClass = null;
    /**
     * userid is the profile being shown. It is sent as suggestion_id when loading and as block_id
     * when reporting.
     */
    private String userid,Token;
    String suggest;
    private TextView tv_distance;
    private boolean isBackFromB;
    Button closeProfile;
    BroadcastReceiver broadcastReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_match, container, false);
        context = getActivity();
        // All three values come from the same "Prefs" file. A missing key yields the literal
        // "sample", which is then sent to the server as is.
        userid = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("userid", "sample");
        Id = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("id","sample");
        Token = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("token","sample");
        Log.v("userid", userid);

        circleIndicator = (ExtensiblePageIndicator) view.findViewById(R.id.indicator);
        DropDownAnswers = (LinearLayout)view.findViewById(R.id.dropDownAnswers);
        SliderAnswers = (LinearLayout)view.findViewById(R.id.swiperAnwsers);

        tv_Profile_Name = (TextView) view.findViewById(R.id.tv_Profile_Name);
        tv_Profile_Age = (TextView) view.findViewById(R.id.tv_Profile_Age);
        iv_ProfileMatch = (ImageView) view.findViewById(R.id.iv_ProfileMatch);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);

        sessionManager = new SessionManager();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        tv_Profile_Designation = (TextView) view.findViewById(R.id.tv_Profile_Designation);

        tv_Profile_About = (TextView)view.findViewById(R.id.tv_Profile_About);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // Replaces flContent with a new BinderFrag without adding it to the back stack. The entry
        // that opened this screen is popped first, so Back can't put the old cards screen on top.
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentClass = BinderFrag.class;
                try {
                    fragment = (Fragment) fragmentClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.popBackStack();
                fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();
            }
        });



        // Starting the task before the adapter exists works: onPostExecute runs on the main
        // thread, which is busy until onCreateView returns, so slidingImage_adapter is set by
        // then.
        operation();

        slidingImage_adapter = new SlidingImage_Adapter(context,strImages);

        viewPager.setAdapter(slidingImage_adapter);
        // The indicator is bound only after the adapter is set, so it can read the pager's pages.
        circleIndicator.initViewPager(viewPager);
        // Only registers a click listener. No request is made until the user confirms.
        report();

        return view;
    }

    /**
     * Tapping the large image asks for confirmation. Report posts id, token and block_id to
     * Constants.BLOCK, and Cancel just closes the dialog.
     */
    private void report() {
        iv_ProfileMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                // Setting Dialog Title
                alertDialog.setTitle("Talvavo");
                // Setting Dialog Message
                alertDialog.setMessage("Do u want to report !");
                // On pressing Report button
                alertDialog.setPositiveButton("Report", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", Id);
                            jsonObject.put("token", Token);
                            jsonObject.put("block_id", userid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String URL = Constants.BLOCK;
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // The value is discarded. A response without "message" throws
                                    // here, which skips the back-stack pop.
                                    response.getString("message");
                                    // Goes back only while this fragment is still attached and there
                                    // is an entry to return to. With an empty back stack this fragment
                                    // stays on screen.
                                    if (isAdded() && getFragmentManager().getBackStackEntryCount() > 0) {
                                        getFragmentManager().popBackStack();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Shown for any Volley error, including non-2xx server replies,
                                // not only lost connectivity.
                                Toast.makeText(activity, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
                            }
                        });
                        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
                    }
                });
                // on pressing cancel button
                alertDialog.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                alertDialog.show();

            }
        });
    }

    /**
     * The profile is fetched synchronously through PostHelper on the background thread, and the UI
     * is filled in onPostExecute. A non-cancelable CustomDialog blocks input for the whole
     * request.
     */
    private void operation(){
        String URL = Constants.SINGLE;
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            CustomDialog customDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                customDialog = new CustomDialog(activity);
                customDialog.setCancelable(false);
                customDialog.show();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject object = new JSONObject();
                JSONObject jsonObject = null;
                try {
                    object.put("id",Id);
                    object.put("token",Token);
                    object.put("suggestion_id",userid);
                    PostHelper postHelper = new PostHelper(activity);
                    jsonObject = postHelper.Post(URL, object.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Stays null if building the body or the POST throws, and onPostExecute then shows
                // the connectivity toast.
                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                Log.e("ProfileData", ""+jsonObject);
                // Dismissed before any branch, so the dialog closes on success, failure and a null
                // result alike.
                customDialog.dismiss();
                if (jsonObject != null) {
                    // optString turns a boolean true into "true", so both a boolean and the string
                    // "TRUE"/"true" count as success.
                    if (jsonObject.optString("success").equalsIgnoreCase("true")){
                        try {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("user_data");
                            Log.v("user_data", jsonObject1.toString());
                            // getString throws on a missing key, and the empty catch then stops
                            // filling the screen. For example, a missing "work" leaves the images
                            // and both answer lists empty while the fields above it are already
                            // set.
                            tv_Profile_Name.setText(jsonObject1.getString("name"));
                            tv_Profile_Age.setText(jsonObject1.getString("age"));
                            // An empty string hides the field with GONE, so the layout closes the
                            // gap.
                            if (!jsonObject1.getString("description").equals("")){
                                tv_Profile_About.setVisibility(View.VISIBLE);
                                tv_Profile_About.setText(jsonObject1.optString("description"));
                            }else {
                                tv_Profile_About.setVisibility(View.GONE);
                            }
                            if (!jsonObject1.getString("distance").equals("")){
                                tv_distance.setVisibility(View.VISIBLE);
                                // Example: distance "12" is shown as "12 kms away".
                                tv_distance.setText(jsonObject1.optString("distance")+" kms away");
                            }else {
                                tv_distance.setVisibility(View.GONE);
                            }
                            if (!jsonObject1.getString("work").equals("")){
                                tv_Profile_Designation.setVisibility(View.VISIBLE);
                                tv_Profile_Designation.setText(jsonObject1.optString("work"));
                            }else {
                                tv_Profile_Designation.setVisibility(View.GONE);
                            }

                            JSONArray jsonArray2 = jsonObject1.getJSONArray("images");
                            Log.v("JArray", jsonArray2.toString());

                            for (int k =0;k<jsonArray2.length();k++){
                                String img = jsonArray2.getString(k);
                                // URLs ending in user.png are left out. For example, ["a.jpg",
                                // "x/user.png"] gives a single slide.
                                if(!img.endsWith("user.png")){
                                    DataModel dataModel = new DataModel();
                                    dataModel.setSlideImage(img);
                                    strImages.add(dataModel);
                                }
                                Log.v("List",strImages.toString());
                            }

                            // Needed because the adapter was created over strImages while it was
                            // still empty.
                            slidingImage_adapter.notifyDataSetChanged();

                            JSONArray jsonArray = jsonObject.getJSONArray("drop_data");
                            Log.v("dropdata",jsonArray.toString());
                            // Each entry becomes one TextView with the question, a blank line,
                            // then a tab and dash before the chosen option. An empty array adds a
                            // single "Oops! Not yet filled." row.
                            if (jsonArray.length()>0){
                                for(int i = 0;i<jsonArray.length();i++){
                                    JSONObject jsonObjectRes = jsonArray.optJSONObject(i);
                                    DropDownAnswers.addView(createNewTextView(jsonObjectRes.optString("question")+
                                            "\n\n\t -"+jsonObjectRes.optString("option")+"\n"));
                                }
                            }else {
                                DropDownAnswers.addView(createNewTextView("Oops! Not yet filled."));
                            }
                            JSONArray jsonArray1 = jsonObject.getJSONArray("slider_data");
                            Log.v("slider_data",jsonArray1.toString());
                            if (jsonArray1.length()>0){
                                for(int j = 0;j<jsonArray1.length();j++){
                                    JSONObject jsonObjectRes = jsonArray1.optJSONObject(j);
                                    // Same row format as the dropdown list, but the value is read
                                    // from the key "silder_value" as spelled.
                                    SliderAnswers.addView(createNewTextView(jsonObjectRes.optString("question")+
                                            "\n\n\t -"+jsonObjectRes.optString("silder_value")+"\n"));
                                }
                            }else {
                                SliderAnswers.addView(createNewTextView("Oops! Not yet filled."));
                            }

                        } catch (JSONException e) {
                        }

                    }else {
                        // The messages are joined with no separator, so ["a","b"] shows "ab". If
                        // "error_messages" is absent, the catch shows "error" instead.
                        try {
                            JSONArray errorMessageArray = jsonObject.getJSONArray("error_messages");
                            StringBuilder errorMsg = new StringBuilder("");
                            for (int k = 0; k < errorMessageArray.length(); k++) {
                                errorMsg.append(errorMessageArray.optString(k));
                            }
                            Toast.makeText(activity, ""+errorMsg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(activity, jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
                            // Error code "104" sends the user to StartPage and finishes this
                            // activity, so Back cannot return to the profile.
                            if (jsonObject.optString("error_code").equalsIgnoreCase("104")){
                                Intent i = new Intent(activity,StartPage.class);
                                activity.startActivity(i);
                                activity.finish();
                            }
                        }
                    }
                }else {
                    Toast.makeText(activity, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Builds a wrap_content TextView on the host activity for one row of the answer lists.
     */
    private  TextView createNewTextView(String text) {
        final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final TextView textView = new TextView(activity);
        textView.setLayoutParams(lparams);
        textView.setText(""+text);
        return textView;
    }

}
