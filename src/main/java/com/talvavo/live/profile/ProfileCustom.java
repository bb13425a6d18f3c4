/*
 * Lets a signed-in user view and edit their profile answers: four dropdown questions shown as
 * spinners, and a list of slider questions shown in a RecyclerView. onCreate wires up the views
 * and starts operation(), which fetches the profile using the stored user id and token. It then
 * builds the four spinner adapters over lists that operation() fills once its response arrives.
 * The parsed response supplies the option lists, the question codes, the Interest list and each
 * spinner's preselected answer, and each spinner listener turns its position into an answer code.
 * savePost sends those codes and every slider value, keyed by the question codes from the load,
 * behind the same non-cancelable CustomDialog.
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
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.talvavo.live.Constants;
import com.talvavo.live.Helper.CustomDialog;
import com.talvavo.live.Helper.GetHelper;
import com.talvavo.live.Helper.PostHelper;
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

/**
 * Keeps all screen state in fields shared by onCreate, the AsyncTask callbacks and the spinner
 * listeners. Everything runs on the main thread except doInBackground, which reads sessionManager
 * and, in savePost, the answer fields and interestArrayList.
 */
public class ProfileCustom extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private Spinner Pc_IndustrySpinner,Pc_HighestQualiSpinner,Pc_MonthlyIncomeSpinner,Pc_ExpInYearSpinner;
    /**
     * Supplies the signed-in user's id and token for both the profile GET and the save POST.
     */
    SessionManager sessionManager;
    RequestQueue requestQueue,requestQueue1;
    /**
     * These four lists hold the option labels for the four dropdown questions, and each backs one
     * spinner's ArrayAdapter. They are only appended to, from dropdown_question in the load
     * response, so the spinners are empty until that response is parsed.
     */
    ArrayList<String> industry = new ArrayList<String>();
    ArrayList<String> highestQuali = new ArrayList<String>();
    ArrayList<String> income = new ArrayList<String>();
    ArrayList<String> experience = new ArrayList<String>();
    private RecyclerView interest_RecyclerView;
    /**
     * Built over interestArrayList itself, so rows added to that list appear once
     * notifyDataSetChanged is called.
     */
    private InterestListAdapter adapter;

    /**
     * Created by the four *Method calls in onCreate over the lists above, and notified after
     * parsing so the spinners show the loaded options.
     */
    ArrayAdapter <String> adapterindustry,adapterQuali,adapterIncome,adapterExp,adapterindustry1;
    /**
     * The spinner* fields hold the saved answer text read from the dropdown array. ind0, qua0,
     * inc0 and exp0 hold the answer code set by each spinner listener, and dropcode0 to dropcode3
     * hold the question codes used as keys when saving. All stay null until assigned.
     */
    String spinnerIndustry,spinnerHighQuali,spinnerIncome,spinnerExp,ind0,qua0,inc0,exp0,dropcode0,dropcode1,dropcode2,dropcode3,slidecode0,slidecode1,slidecode2,slidecode3;
    String slidebook="0",slidecook="0",slidefit="0",slidemusic="0";
    /**
     * Endpoint that savePost posts the answers to.
     */
    public static final String SetAnswerUrl = Constants.SetAnswerUrl;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;

    SharedPreferences.Editor editor;
    /**
     * Shared by the RecyclerView adapter and savePost: the load fills it in slider order and sets
     * each code, and the save sends each code with its count.
     */
    private  ArrayList<Interest> interestArrayList =new ArrayList<>();
    String[] I;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_custom);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sessionManager=new SessionManager();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);

        Pc_IndustrySpinner = (Spinner) findViewById(R.id.Pc_IndustrySpinner);

        Pc_HighestQualiSpinner = (Spinner) findViewById(R.id.Pc_HighestQualiSpinner);

        Pc_MonthlyIncomeSpinner = (Spinner) findViewById(R.id.Pc_MonthlyIncomeSpinner);

        Pc_ExpInYearSpinner = (Spinner) findViewById(R.id.Pc_ExpInYearSpinner);

        interest_RecyclerView = (RecyclerView) findViewById(R.id.interest_list);


        // The adapter and the load share one list instance, so no copy has to be handed over after
        // parsing.
        adapter = new InterestListAdapter(interestArrayList,ProfileCustom.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        interest_RecyclerView.setLayoutManager(mLayoutManager);
        interest_RecyclerView.setItemAnimator(new DefaultItemAnimator());
        interest_RecyclerView.setAdapter(adapter);



        // Started before the spinner adapters exist. This works because onPostExecute runs on the
        // main thread, which cannot reach it until onCreate has returned and the four adapters
        // below have been created.
        operation();

        // Each of these calls attaches an adapter over a still-empty list plus a position-to-code
        // listener; operation() fills the lists later.
        industryMethod();


        qualiMethod();

        incomeMethod();


        experienceMethod();
    }
    /**
     * Loads the profile and fills all screen state from it; the option lists, the saved answers
     * and the slider rows all come from this single response.
     */
    private void operation() {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            CustomDialog customDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                customDialog = new CustomDialog(ProfileCustom.this);
                customDialog.setCancelable(false);
                // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
                // dialog.
                customDialog.show();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject response = null;

                try {

                    // Appends the user id, then "&token=" and the token, directly to PROFILEURL,
                    // so that constant must end where the id value belongs.
                    String PROFILEURL= Constants.PROFILEURL+ sessionManager.getSignUserId(ProfileCustom.this,"SignUserId")+
                            "&token="+ sessionManager.getSignUserToken(ProfileCustom.this, "SignUserToken");
                    GetHelper getHelper = new GetHelper(ProfileCustom.this);
                    // Runs on the worker thread. A JSONException or IOException is printed and
                    // null is returned, which onPostExecute reports as a connection problem.
                    response = getHelper.run(PROFILEURL);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                Log.e("ProfileData", jsonObject + "");

                // Dismissed before any branching, so every outcome below leaves the dialog closed.
                customDialog.dismiss();
                if (jsonObject != null) {

                    // optString gives an empty string when success is missing, so a missing flag
                    // is handled as a failure.
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        Log.v("ProfileResponce", jsonObject.toString());

                        try {

                            // Throws when the response has no user object, skipping the parsing below
                            jsonObject.getJSONObject("user");

                            // Entries 0 to 3 of dropdown carry the saved answer text for industry,
                            // qualification, income and experience, in that order; later entries
                            // match no case and are skipped. Only the industry answer is also
                            // appended to GlobalData.Industry, so each successful load adds one
                            // more entry there.
                            JSONArray dropDownArray = jsonObject.getJSONArray("dropdown");
                            for (int dropindex= 0; dropindex < dropDownArray.length(); dropindex++)
                            {

                                JSONObject dropobj = dropDownArray.getJSONObject(dropindex);
                                if(dropindex==0)
                                {
                                spinnerIndustry = dropobj.getString("option");
                                    GlobalData.Industry.add(spinnerIndustry);
                                }
                                if(dropindex==1)
                                {
                                    spinnerHighQuali = dropobj.getString("option");
                                }
                                if(dropindex==2)
                                {
                                    spinnerIncome = dropobj.getString("option");
                                }
                                if(dropindex==3)
                                {
                                    spinnerExp = dropobj.getString("option");
                                }
                            }


                            // Each slider entry becomes one Interest. silder_value arrives as a
                            // string and is parsed to an int, so "7" becomes a count of 7.
                            JSONArray sliderarray = jsonObject.getJSONArray("slider");
                            for (int sliderindex= 0; sliderindex < sliderarray.length(); sliderindex++) {
                                JSONObject sliderobj = sliderarray.getJSONObject(sliderindex);

                                Interest interest = new Interest();
                                interest.setCount(Integer.parseInt(sliderobj.getString("silder_value")));

                                interest.setName(sliderobj.optString("question"));
                                interest.setQuestion_id(sliderobj.optString("question_id"));

                                interestArrayList.add(interest);

                            }
                            adapter.notifyDataSetChanged();

                            // Positions 0 to 3 are the industry, qualification, income and
                            // experience questions. Each stores its code for savePost and appends
                            // its option_name values, in order, to the list behind the matching
                            // spinner.
                            JSONArray dropDownQuestiondArray = jsonObject.getJSONArray("dropdown_question");
                            Log.v("dropdown_question", dropDownQuestiondArray.toString());
                            for (int dropQuesIndex= 0; dropQuesIndex < dropDownQuestiondArray.length(); dropQuesIndex++)
                            {
                                JSONObject dropQuesobj = dropDownQuestiondArray.getJSONObject(dropQuesIndex);
                                Log.v("dropdown_Object", dropQuesobj.toString());
                                if(dropQuesIndex==0)
                                {
                                    dropcode0 = dropQuesobj.getString("code");
                                    JSONArray dropQuesOptionArray = dropQuesobj.getJSONArray("option");
                                    Log.v("dropdown_Array", dropQuesOptionArray.toString());
                                    for (int ind=0;ind<dropQuesOptionArray.length();ind++)
                                    {
                                        JSONObject dropQuesOption1= dropQuesOptionArray.getJSONObject(ind);
                                        Log.v("dropdown_ObjectTwo", dropQuesobj.toString());
                                        industry.add(dropQuesOption1.getString("option_name"));
                                        Log.v("industry", industry.toString());
                                    }

                                }
                                if(dropQuesIndex==1)
                                {
                                    dropcode1 = dropQuesobj.getString("code");
                                    JSONArray dropQuesOptionArray = dropQuesobj.getJSONArray("option");
                                    for (int ind=0;ind<dropQuesOptionArray.length();ind++)
                                    {
                                        JSONObject dropQuesOption1= dropQuesOptionArray.getJSONObject(ind);
                                        highestQuali.add(dropQuesOption1.getString("option_name"));

                                    }
                                }
                                if(dropQuesIndex==2)
                                {
                                    dropcode2 = dropQuesobj.getString("code");
                                    JSONArray dropQuesOptionArray = dropQuesobj.getJSONArray("option");
                                    for (int ind=0;ind<dropQuesOptionArray.length();ind++)
                                    {
                                        JSONObject dropQuesOption1= dropQuesOptionArray.getJSONObject(ind);
                                        income.add(dropQuesOption1.getString("option_name"));

                                    }
                                }
                                if(dropQuesIndex==3)
                                {
                                    dropcode3 = dropQuesobj.getString("code");
                                    JSONArray dropQuesOptionArray = dropQuesobj.getJSONArray("option");
                                    for (int ind=0;ind<dropQuesOptionArray.length();ind++)
                                    {
                                        JSONObject dropQuesOption1= dropQuesOptionArray.getJSONObject(ind);
                                        experience.add(dropQuesOption1.getString("option_name"));

                                    }
                                }

                            }

                            // Pairs entries by position: the code of slider_question entry i is
                            // set on the Interest built from slider entry i. Both arrays must
                            // therefore list the questions in the same order, and slider_question
                            // must be no longer than slider.
                            JSONArray sliderQuesarray = jsonObject.getJSONArray("slider_question");

                            for (int ind1 = 0; ind1 < sliderQuesarray.length(); ind1++) {
                                JSONObject sliderQuesobj = sliderQuesarray.getJSONObject(ind1);

                                interestArrayList.get(ind1).setCode( sliderQuesobj.optString("code"));
                            }

                            adapter.notifyDataSetChanged();

                        }
                        catch (JSONException e) {
                        }

                        // Runs even when parsing stopped at a JSONException, so whatever was
                        // parsed before the exception is still shown.
                        adapterindustry.notifyDataSetChanged();

                        adapterQuali.notifyDataSetChanged();

                        adapterIncome.notifyDataSetChanged();

                        adapterExp.notifyDataSetChanged();

                        // Each spinner opens at the saved answer, so Save keeps what was not changed.
                        Pc_IndustrySpinner.setSelection(Math.max(0, industry.indexOf(spinnerIndustry)));
                        // indexOf returns -1 when the saved text is null or not among the options,
                        // and Math.max turns that into position 0. For example, with options [A,
                        // B, C], a saved B selects 1 and a saved D selects 0. The new selection
                        // reaches the listener, which sets the answer code that savePost sends.
                        Pc_HighestQualiSpinner.setSelection(Math.max(0, highestQuali.indexOf(spinnerHighQuali)));
                        Pc_MonthlyIncomeSpinner.setSelection(Math.max(0, income.indexOf(spinnerIncome)));
                        Pc_ExpInYearSpinner.setSelection(Math.max(0, experience.indexOf(spinnerExp)));

                    } else {
                        JSONArray errorMessageArray;
                        try {
                            // Joins the error_messages entries with no separator. If that array is
                            // missing, the single error string is shown instead, and error_code
                            // 104 sends the user to StartPage and closes this screen; that code is
                            // checked only on this fallback path.
                            errorMessageArray = jsonObject.getJSONArray("error_messages");
                            StringBuilder sb = new StringBuilder("");
                            for (int i = 0; i < errorMessageArray.length(); i++)
                                sb.append(errorMessageArray.optString(i));
                            Toast.makeText(ProfileCustom.this,sb + "", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(ProfileCustom.this, jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.optString("error_code").equalsIgnoreCase("104")) {
                                Intent i1 = new Intent(ProfileCustom.this, StartPage.class);
                                startActivity(i1);
                                finish();
                            }
                        }
                    }
                } else {
                    // A null result means doInBackground failed, whether on the network or while
                    // parsing.
                    Toast.makeText(ProfileCustom.this, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    /**
     * Backs the industry spinner with the industry list and maps the selected position to ind0: 0
     * gives "3", 1 gives "2", 2 gives "4" and 3 gives "1". A position beyond 3 leaves ind0 at its
     * previous value, and ind0 stays null until the first selection.
     */
    private void industryMethod() {

        adapterindustry = new ArrayAdapter <String>(this, android.R.layout.simple_list_item_1, industry);
        Pc_IndustrySpinner.setAdapter(adapterindustry);

        Pc_IndustrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

                if(Pc_IndustrySpinner.getSelectedItemPosition()== 0)
                {
                    ind0= "3";
                }
                if(Pc_IndustrySpinner.getSelectedItemPosition()== 1)
                {
                    ind0="2";
                }
                if(Pc_IndustrySpinner.getSelectedItemPosition()== 2)
                {
                    ind0="4";
                }
                if(Pc_IndustrySpinner.getSelectedItemPosition()== 3)
                {
                    ind0="1";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }



    /**
     * Same pattern for qualification, writing qua0: positions 0 to 3 give "7", "6", "8" and "5",
     * and any higher position keeps the previous code.
     */
    private void qualiMethod() {

        adapterQuali = new ArrayAdapter < String > (this, android.R.layout.simple_list_item_1, highestQuali);
        Pc_HighestQualiSpinner.setAdapter(adapterQuali);

        Pc_HighestQualiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

                if(Pc_HighestQualiSpinner.getSelectedItemPosition()== 0)
                {
                    qua0= "7";
                }
                if(Pc_HighestQualiSpinner.getSelectedItemPosition()== 1)
                {
                    qua0="6";
                }
                if(Pc_HighestQualiSpinner.getSelectedItemPosition()== 2)
                {
                    qua0="8";
                }
                if(Pc_HighestQualiSpinner.getSelectedItemPosition()== 3)
                {
                    qua0="5";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Same pattern for income, writing inc0: positions 0 to 3 give "9", "10", "12" and "11", and
     * any higher position keeps the previous code.
     */
    private void incomeMethod() {

        adapterIncome = new ArrayAdapter < String > (this, android.R.layout.simple_list_item_1, income);
        Pc_MonthlyIncomeSpinner.setAdapter(adapterIncome);

        Pc_MonthlyIncomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if(Pc_MonthlyIncomeSpinner.getSelectedItemPosition()== 0)
                {
                    inc0= "9";
                }
                if(Pc_MonthlyIncomeSpinner.getSelectedItemPosition()== 1)
                {
                    inc0="10";
                }
                if(Pc_MonthlyIncomeSpinner.getSelectedItemPosition()== 2)
                {
                    inc0="12";
                }
                if(Pc_MonthlyIncomeSpinner.getSelectedItemPosition()== 3)
                {
                    inc0="11";
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Same pattern for experience, writing exp0: positions 0 to 3 give "27", "29", "28" and "30",
     * and any higher position keeps the previous code.
     */
    private void experienceMethod() {

        adapterExp = new ArrayAdapter <String> (this, android.R.layout.simple_list_item_1, experience);

        Pc_ExpInYearSpinner.setAdapter(adapterExp);

        Pc_ExpInYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if(Pc_ExpInYearSpinner.getSelectedItemPosition()== 0)
                {
                    exp0= "27";
                }
                if(Pc_ExpInYearSpinner.getSelectedItemPosition()== 1)
                {
                    exp0="29";
                }
                if(Pc_ExpInYearSpinner.getSelectedItemPosition()== 2)
                {
                    exp0="28";
                }
                if(Pc_ExpInYearSpinner.getSelectedItemPosition()== 3)
                {
                    exp0="30";
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Opens Profile with the CLEAR_TOP and CLEAR_TASK flags added. The View parameter lets this
     * method serve as a click handler and is not read.
     */
    public void backArrowImg(View view)
    {
        Intent intent = new Intent(ProfileCustom.this,Profile.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Posts the current answers and opens Profile when the server reports success. The body holds
     * id and token, one entry per dropdown question keyed by its server code and holding the
     * chosen answer code, and one entry per Interest keyed by its code and holding its count.
     */
    public void savePost(View view)
    {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            CustomDialog customDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                customDialog = new CustomDialog(ProfileCustom.this);
                customDialog.setCancelable(false);
                customDialog.show();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject response = null;

                try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id",  sessionManager.getSignUserId(ProfileCustom.this, "SignUserId"));
                    jsonObject.put("token", sessionManager.getSignUserToken(ProfileCustom.this, "SignUserToken"));

                    // These keys come from operation(), so a save only carries the dropdown
                    // answers after a successful load has set dropcode0 to dropcode3.
                    jsonObject.put(dropcode0, ind0);
                    jsonObject.put(dropcode1, qua0);
                    jsonObject.put(dropcode2, inc0);
                    jsonObject.put(dropcode3, exp0);

                    for (int seekbarcode = 0; seekbarcode < interestArrayList.size(); seekbarcode++) {
                        Interest interest = interestArrayList.get(seekbarcode);
                        // Counts are sent as strings, so a count of 7 is sent as "7".
                        // JSONObject.put replaces an existing key, so when two entries share a
                        // code, the later value wins.
                        jsonObject.put( interest.getCode(), String.valueOf(interest.getCount()));
                    }

                    PostHelper postHelper = new PostHelper(ProfileCustom.this);
                    // Sends the JSON text. Any exception while building or posting leaves response
                    // null, which shows the connection toast.
                    response = postHelper.Post(SetAnswerUrl, jsonObject.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);


                customDialog.dismiss();
                if (jsonObject != null) {

                    // On success Profile is started with a slide animation; this activity is not
                    // finished, so it stays below Profile in the back stack.
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {

                        Intent intent=new Intent(ProfileCustom.this,Profile.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

                    } else {
                        // Failure handling matches the load: joined error_messages, or the error
                        // string plus a redirect to StartPage on error_code 104.
                        JSONArray errorMessageArray;
                        try {
                            errorMessageArray = jsonObject.getJSONArray("error_messages");
                            StringBuilder sb = new StringBuilder("");
                            for (int i = 0; i < errorMessageArray.length(); i++)
                                sb.append(errorMessageArray.optString(i));
                            Toast.makeText(ProfileCustom.this, "" + sb, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(ProfileCustom.this, jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.optString("error_code").equalsIgnoreCase("104")) {
                                Intent i1 = new Intent(ProfileCustom.this, StartPage.class);
                                startActivity(i1);
                                finish();
                            }
                        }
                    }
                } else {
                    Toast.makeText(ProfileCustom.this, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
