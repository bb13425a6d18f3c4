/*
 * Profile text form: on creation it fetches the signed-in user's profile by GET and fills About,
 * Work and School, and save posts the trimmed fields with the user's id and token. A success reply
 * calls next, the hook subclasses override to pick the following screen; a failure reply toasts
 * the server's error text and keeps the form open. Both requests go through the shared
 * AppController queue, whose callbacks Volley delivers on the main thread.
 */
package com.talvavo.live.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvavo.live.Constants;
import com.talvavo.live.R;
import com.talvavo.live.session.SessionManager;
import com.talvavo.live.singletons.AppController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * About, work and school, shown with what the profile holds and posted to UPDATEPROFILE. After
 * sign-up it goes on to the discovery questions; ProfileEdit goes back to Profile instead.
 */
public class CreateProfile extends AppCompatActivity {

    private EditText et_About, et_Work, et_School;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        sessionManager = new SessionManager();
        et_About = (EditText) findViewById(R.id.et_About);
        et_Work = (EditText) findViewById(R.id.et_Work);
        et_School = (EditText) findViewById(R.id.et_School);

        // The session id is appended straight after PROFILEURL, followed by the token as a second
        // query parameter.
        String PROFILEURL = Constants.PROFILEURL + sessionManager.getSignUserId(this, "SignUserId") + "&token=" + sessionManager.getSignUserToken(this, "SignUserToken");
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, PROFILEURL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply without a user object leaves the fields empty, and with no error
                // listener a failed load shows nothing.
                JSONObject user = response.optJSONObject("user");
                if (user != null) {
                    et_About.setText(user.optString("description"));
                    et_Work.setText(user.optString("work"));
                    et_School.setText(user.optString("school"));
                }
            }
        }, null));
    }

    public void save(View view) {
        // The id and token are read from the session again at save time rather than kept from
        // onCreate.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", sessionManager.getSignUserId(this, "SignUserId"));
            jsonObject.put("token", sessionManager.getSignUserToken(this, "SignUserToken"));
            jsonObject.put("description", et_About.getText().toString().trim());
            jsonObject.put("work", et_Work.getText().toString().trim());
            jsonObject.put("school", et_School.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.POST, Constants.UPDATEPROFILE, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString also turns a JSON boolean true into "true", so a boolean or a string
                // success both pass; a missing key gives an empty string and falls to the error
                // toast.
                if (response.optString("success").equalsIgnoreCase("true")) {
                    next();
                } else {
                    Toast.makeText(CreateProfile.this, response.optString("error"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures and HTTP error statuses land here, leaving the form open for
                // another try.
                Toast.makeText(CreateProfile.this, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * After sign-up the discovery questions replace this screen, so Back does not return to the
     * form.
     */
    protected void next() {
        startActivity(new Intent(this, CreateProfileDiscoveryQuestionaries.class));
        finish();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
