/*
 * Loads a questionnaire from the server, shows four server-defined dropdowns in spinners plus a
 * list of interest items, and posts the chosen answers back. onCreate builds the interest list
 * adapter and then starts the GET in operation(). The four spinner adapters are built right after
 * that call, so they exist by the time the task's result arrives on the main thread. Each spinner
 * listener turns the chosen position into a fixed answer code kept in a field. start() later reads
 * those fields, the dropdown keys saved by operation() and each interest's count to build the POST
 * body.
 */
package com.talvavo.live.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.talvavo.live.Constants;
import com.talvavo.live.Helper.CustomDialog;
import com.talvavo.live.Helper.GetHelper;
import com.talvavo.live.Helper.PostHelper;
import com.talvavo.live.MainActivity;
import com.talvavo.live.ModelClass.Interest;
import com.talvavo.live.R;
import com.talvavo.live.StartPage;
import com.talvavo.live.adapters.InterestListAdapter;
import com.talvavo.live.globalclass.GlobalData;
import com.talvavo.live.session.SessionManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileDiscoveryQuestionaries extends AppCompatActivity {

    RequestQueue requestQueue, requestQueue1;
    ProgressDialog progressDialog;
    private Spinner cpdq_IndustrySpinner, cpdq_HighestQualiSpinner, cpdq_MonthlyIncomeSpinner, cpdq_ExpInYearSpinner;
    SessionManager sessionManager;


    ArrayAdapter<String> adapterExp, adapterQuali, adapterIncome, adapterindustry;
    /**
     * Backing lists for the four spinners. The ArrayAdapters are built over these same list
     * objects, so names added in operation() appear once the adapters are notified.
     */
    ArrayList<String> industry = new ArrayList<>();
    ArrayList<String> highestQuali = new ArrayList<>();
    ArrayList<String> income = new ArrayList<>();
    ArrayList<String> experience = new ArrayList<>();

    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences.Editor editor;
    String sss;
    String slidecode0;
    String slidecode1;
    String slidecode2;
    String slidecode3;
    private SeekBar dq_Sb_Book;
    private TextView dq_tv_Book;
    private SeekBar dq_Sb_Cooking;
    private TextView dq_tv_Cooking;
    private SeekBar dq_Sb_Fitness;
    private TextView dq_tv_Fitness;
    private SeekBar dq_Sb_Music;
    private TextView dq_tv_Music;
    String slidebook ="0";
    String slidecook ="0";
    String slidefit ="0";
    String slidemusic = "0";

    private RecyclerView interest_RecyclerView;
    private InterestListAdapter adapter;
    /**
     * Filled from the response's "slider" array; start() sends one entry per item here, keyed by
     * the item's code.
     */
    private ArrayList<Interest> interestArrayList = new ArrayList<>();

    /**
     * dropcode0..3 hold the "code" of dropdown entries 0..3 and are used as JSON keys in start().
     * ind0, qua0, inc0 and exp0 hold the answer codes the spinner listeners chose. A value that is
     * still null is dropped by JSONObject.put, so that answer is left out of the body.
     */
    String dropcode0 ;
    String dropcode1 ;
    String dropcode2 ;
    String dropcode3 ;
    String ind0, qua0, inc0, exp0;

    public static final String SetAnswerUrl = Constants.SetAnswerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile_discovery_questionaries);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        sessionManager = new SessionManager();

        requestQueue = Volley.newRequestQueue(this);
        requestQueue1 = Volley.newRequestQueue(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);

        cpdq_IndustrySpinner = findViewById(R.id.cpdq_IndustrySpinner);
        cpdq_HighestQualiSpinner = findViewById(R.id.cpdq_HighestQualiSpinner);
        cpdq_MonthlyIncomeSpinner = findViewById(R.id.cpdq_MonthlyIncomeSpinner);
        cpdq_ExpInYearSpinner = findViewById(R.id.cpdq_ExpInYearSpinner);

        /*Interest*/
        interest_RecyclerView = (RecyclerView) findViewById(R.id.interest_list);
        // The adapter is bound to the still-empty interestArrayList; operation() fills that list
        // later and calls notifyDataSetChanged on it.
        adapter = new InterestListAdapter(interestArrayList, CreateProfileDiscoveryQuestionaries.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(CreateProfileDiscoveryQuestionaries.this);
        interest_RecyclerView.setLayoutManager(mLayoutManager);
        interest_RecyclerView.setItemAnimator(new DefaultItemAnimator());
        interest_RecyclerView.setAdapter(adapter);
        // operation() runs before the spinner adapters exist. It is safe because AsyncTask posts
        // onPostExecute to the main thread, which runs only after onCreate has returned and
        // industryMethod()..experienceMethod() have created adapterindustry, adapterQuali,
        // adapterIncome and adapterExp.
        operation();

        industryMethod();
        qualiMethod();
        incomeMethod();
        experienceMethod();
        answerOperation();

    }

    private void answerOperation() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each queue runs its own worker threads until stopped.
        requestQueue.stop();
        requestQueue1.stop();
    }



    private void operation() {

        // The user id is appended straight onto GetQuestionsUrl, followed by "&token=" and the
        // token. For id 42 and token abc the URL ends in "42&token=abc", so the constant must end
        // just where the id value belongs.
        String GetQuestionsUrl = Constants.GetQuestionsUrl
                +sessionManager.getSignUserId(this,"SignUserId")
                +"&token="
                +sessionManager.getSignUserToken(this,"SignUserToken");
        // The dialog is made non-cancelable in onPreExecute and dismissed first thing in
        // onPostExecute, so the user cannot interact until the request returns or fails.
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            CustomDialog customDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                customDialog = new CustomDialog(CreateProfileDiscoveryQuestionaries.this);
                customDialog.setCancelable(false);
                customDialog.show();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                // user_json stays null if GetHelper throws JSONException or IOException.
                // onPostExecute reads null as a connectivity failure and shows the internet toast.
                JSONObject user_json = null;
                try {
                    GetHelper requestHandler = new GetHelper(CreateProfileDiscoveryQuestionaries.this);
                    user_json = requestHandler.run(GetQuestionsUrl);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return user_json;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                Log.e("ProfileData", "" + response);
                customDialog.dismiss();
                if (response != null) {
                    // optString turns a boolean true or the string "true" into "true", so both
                    // pass. A missing field gives an empty string and goes to the error branch.
                    if (response.optString("success").equalsIgnoreCase("true")) {

                        try {
                            // The dropdown array is read by position: index 0 fills industry, 1
                            // qualification, 2 income and 3 experience, and any entry past index 3
                            // is ignored. A JSONException on one entry stops the loop, but options
                            // already added stay in the lists.
                            JSONArray jsonArray= response.getJSONArray("dropdown");
                            for (int i = 0; i< jsonArray.length();i++){

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (i==0){

                                    dropcode0 = jsonObject.getString("code");
                                    JSONArray jsonArrayOption= jsonObject.getJSONArray("option");

                                    for (int j=0;j<jsonArrayOption.length();j++){

                                        JSONObject jsonObjectOption = jsonArrayOption.getJSONObject(j);
                                        industry.add(jsonObjectOption.getString("option_name"));
                                        // Industry and qualification names, and income names at
                                        // 220, are also appended to the shared GlobalData lists.
                                        // Nothing here clears those lists first, so each load adds
                                        // the names again. Experience names go only to the local
                                        // list.
                                        GlobalData.Industry.add(jsonObjectOption.getString("option_name"));
                                    }

                                }
                                if (i==1){

                                    dropcode1 = jsonObject.getString("code");
                                    JSONArray jsonArrayOption= jsonObject.getJSONArray("option");

                                    for (int j=0;j<jsonArrayOption.length();j++){

                                        JSONObject jsonObjectOption = jsonArrayOption.getJSONObject(j);
                                        highestQuali.add(jsonObjectOption.getString("option_name"));
                                        GlobalData.HighestQuali.add(jsonObjectOption.getString("option_name"));
                                    }
                                }

                                if (i==2){

                                    dropcode2 = jsonObject.getString("code");
                                    JSONArray jsonArrayOption= jsonObject.getJSONArray("option");

                                    for (int j=0;j<jsonArrayOption.length();j++){

                                        JSONObject jsonObjectOption = jsonArrayOption.getJSONObject(j);
                                        income.add(jsonObjectOption.getString("option_name"));
                                        GlobalData.Income.add(jsonObjectOption.getString("option_name"));
                                    }
                                }

                                if (i==3){

                                    dropcode3 = jsonObject.getString("code");
                                    JSONArray jsonArrayOption= jsonObject.getJSONArray("option");

                                    for (int j=0;j<jsonArrayOption.length();j++){

                                        JSONObject jsonObjectOption = jsonArrayOption.getJSONObject(j);
                                        experience.add(jsonObjectOption.getString("option_name"));
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The adapters are notified after the try block, so options parsed before
                        // any exception are still shown.
                        adapterindustry.notifyDataSetChanged();
                        adapterQuali.notifyDataSetChanged();
                        adapterIncome.notifyDataSetChanged();
                        adapterExp.notifyDataSetChanged();

                        try {
                            // Missing code, question or question_id fields become empty strings
                            // through optString. A missing "slider" array ends in the empty catch,
                            // and the interest list stays empty.
                            JSONArray jsonArray= response.getJSONArray("slider");
                            for (int i = 0; i< jsonArray.length();i++){

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                Interest interest = new Interest();
                                interest.setCode(jsonObject.optString("code"));
                                interest.setName(jsonObject.optString("question"));
                                interest.setQuestion_id(jsonObject.optString("question_id"));

                                interestArrayList.add(interest);
                            }

                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                        }

                    } else {
                        // Error branch. The "error_messages" entries are joined with no separator,
                        // so ["A","B"] is shown as "AB". If that array is absent, getJSONArray
                        // throws and the catch shows "error" instead. Error code "104" then opens
                        // StartPage and finishes this activity.
                        try {
                            JSONArray errorMessageArray = response.getJSONArray("error_messages");
                            StringBuilder errorMsg = new StringBuilder("");
                            for (int k = 0; k < errorMessageArray.length(); k++) {
                                errorMsg.append(errorMessageArray.optString(k));
                            }
                            Toast.makeText(CreateProfileDiscoveryQuestionaries.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(CreateProfileDiscoveryQuestionaries.this, response.optString("error"), Toast.LENGTH_SHORT).show();
                            if (response.optString("error_code").equalsIgnoreCase("104")) {
                                Intent i = new Intent(CreateProfileDiscoveryQuestionaries.this, StartPage.class);
                                startActivity(i);
                                finish();
                            }
                        }
                    }

                } else {
                    Toast.makeText(CreateProfileDiscoveryQuestionaries.this, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    private void experienceMethod() {

        // The experience spinner is bound to the experience list, which operation() fills from
        // dropdown index 3.
        adapterExp = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, experience);
        cpdq_ExpInYearSpinner.setAdapter(adapterExp);
        cpdq_ExpInYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Each selection event appends the chosen name to GlobalData.Experience, so
                // changing the choice several times leaves several entries.
                String Exp = cpdq_ExpInYearSpinner.getSelectedItem().toString();
                GlobalData.Experience.add(Exp);

                // Positions 0..3 map to fixed codes that do not follow the position order. For
                // example, position 1 gives "29" and position 2 gives "28". A position of 4 or
                // more leaves exp0 as it was.
                if (cpdq_ExpInYearSpinner.getSelectedItemPosition()==0){
                    exp0 = "27";
                }

                if (cpdq_ExpInYearSpinner.getSelectedItemPosition()==1){
                    exp0 = "29";
                }

                if (cpdq_ExpInYearSpinner.getSelectedItemPosition()==2){
                    exp0 = "28";
                }
                if (cpdq_ExpInYearSpinner.getSelectedItemPosition()==3){
                    exp0 = "30";
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void incomeMethod() {
        adapterIncome = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, income);
        cpdq_MonthlyIncomeSpinner.setAdapter(adapterIncome);
        cpdq_MonthlyIncomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Income positions map 0→"9", 1→"10", 2→"12", 3→"11". Any other position keeps the
                // previous inc0.
                if (cpdq_MonthlyIncomeSpinner.getSelectedItemPosition()==0){
                    inc0 = "9";
                }

                if (cpdq_MonthlyIncomeSpinner.getSelectedItemPosition()==1){
                    inc0 = "10";
                }

                if (cpdq_MonthlyIncomeSpinner.getSelectedItemPosition()==2){
                    inc0 = "12";
                }

                if (cpdq_MonthlyIncomeSpinner.getSelectedItemPosition()==3){
                    inc0 = "11";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void qualiMethod() {
        adapterQuali = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, highestQuali);
        cpdq_HighestQualiSpinner.setAdapter(adapterQuali);
        cpdq_HighestQualiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Qualification positions map 0→"7", 1→"6", 2→"8", 3→"5". Any other position keeps
                // the previous qua0.
                if (cpdq_HighestQualiSpinner.getSelectedItemPosition()==0){
                    qua0 = "7";
                }

                if (cpdq_HighestQualiSpinner.getSelectedItemPosition()==1){
                    qua0 = "6";
                }

                if (cpdq_HighestQualiSpinner.getSelectedItemPosition()==2){
                    qua0 = "8";
                }
                if (cpdq_HighestQualiSpinner.getSelectedItemPosition()==3){
                    qua0 = "5";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void industryMethod() {
        adapterindustry = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, industry);
        cpdq_IndustrySpinner.setAdapter(adapterindustry);
        cpdq_IndustrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Industry positions map 0→"3", 1→"2", 2→"4", 3→"1". Any other position keeps the
                // previous ind0.
                if (cpdq_IndustrySpinner.getSelectedItemPosition()==0){
                    ind0 = "3";
                }
                if (cpdq_IndustrySpinner.getSelectedItemPosition()==1){
                    ind0 = "2";
                }
                if (cpdq_IndustrySpinner.getSelectedItemPosition()==2){
                    ind0 = "4";
                }
                if (cpdq_IndustrySpinner.getSelectedItemPosition()==3){
                    ind0 = "1";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Takes a View, as a click handler does. Builds the answer body on a background thread and
     * posts it, with the same blocking dialog that operation() uses.
     */
    public void start(View view) {

        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            CustomDialog customDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                customDialog = new CustomDialog(CreateProfileDiscoveryQuestionaries.this);
                customDialog.setCancelable(false);
                customDialog.show();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {

                JSONObject user_json = null;
                try {
                    JSONObject jsonBodyObj = new JSONObject();
                    // The id and token are read from the same session keys that operation() used
                    // to build the GET URL.
                    jsonBodyObj.put("id",sessionManager.getSignUserId(CreateProfileDiscoveryQuestionaries.this, "SignUserId"));
                    jsonBodyObj.put("token",sessionManager.getSignUserToken(CreateProfileDiscoveryQuestionaries.this, "SignUserToken"));
                    // The server's dropdown codes become the keys and the listener-chosen codes
                    // become the values. For example, if dropcode0 is "industry" and position 0
                    // was chosen, the body gets "industry":"3".
                    jsonBodyObj.put(dropcode0, ind0);
                    jsonBodyObj.put(dropcode1, qua0);
                    jsonBodyObj.put(dropcode2, inc0);
                    jsonBodyObj.put(dropcode3, exp0);

                    // Each interest adds its count, as a string, under its own code. If two
                    // interests share a code, the later one overwrites the earlier value.
                    for (int g=0;g<interestArrayList.size();g++){

                        Interest interest = interestArrayList.get(g);
                        jsonBodyObj.put(interest.getCode(),String.valueOf(interest.getCount()));

                    }

                    PostHelper requestHandler = new PostHelper(CreateProfileDiscoveryQuestionaries.this);
                    // PostHelper sends the serialized body. An exception leaves user_json null,
                    // which shows the internet toast.
                    user_json = requestHandler.Post(SetAnswerUrl, jsonBodyObj.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return user_json;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                customDialog.dismiss();
                if (response != null) {

                    // On success MainActivity is started with a slide animation. This activity is
                    // not finished, so it stays on the back stack.
                    if (response.optString("success").equalsIgnoreCase("true")) {

                        Intent intent = new Intent(CreateProfileDiscoveryQuestionaries.this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

                    } else {
                        // Error handling matches operation(): messages are joined without
                        // separators, with a fallback to "error", and code "104" returns to
                        // StartPage and finishes.
                        try {
                            JSONArray errorMessageArray = response.getJSONArray("error_messages");
                            StringBuilder errorMsg = new StringBuilder("");
                            for (int k = 0; k < errorMessageArray.length(); k++) {
                                errorMsg.append(errorMessageArray.optString(k));
                            }
                            Toast.makeText(CreateProfileDiscoveryQuestionaries.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(CreateProfileDiscoveryQuestionaries.this, response.optString("error"), Toast.LENGTH_SHORT).show();
                            if (response.optString("error_code").equalsIgnoreCase("104")) {
                                Intent i = new Intent(CreateProfileDiscoveryQuestionaries.this, StartPage.class);
                                startActivity(i);
                                finish();
                            }
                        }
                    }

                } else {
                    Toast.makeText(CreateProfileDiscoveryQuestionaries.this, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }



}
