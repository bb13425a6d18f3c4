/*
 * Lets the signed-in user change their password. onCreate binds the three password fields and a
 * progress dialog. The layout's click handlers call backArrowImg and submits. submits puts the
 * stored user id and token and the three trimmed entries into a JSON body and posts it through the
 * app-wide Volley queue. Its listeners dismiss the dialog, then either leave the screen or show a
 * message.
 */
package com.talvavo.live.appsettings;

import android.app.ProgressDialog;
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

public class ChangePassword extends AppCompatActivity {

    /**
     * Supplies the stored user id and token that identify the caller in each request.
     */
    SessionManager sessionManager;
    private EditText change_Et_OldPass, change_Et_NewPass, change_Et_ConfirmPass;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        sessionManager = new SessionManager();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");

        change_Et_OldPass = (EditText) findViewById(R.id.change_Et_OldPass);
        change_Et_NewPass = (EditText) findViewById(R.id.change_Et_NewPass);
        change_Et_ConfirmPass = (EditText) findViewById(R.id.change_Et_ConfirmPass);
    }

    public void backArrowImg(View v) {
        onBackPressed();
    }

    public void submits(View view) {

        // The dialog stays up until a listener dismisses it, which happens on both a reply and a
        // failure.
        progressDialog.show();
        String CONFIRM_PASS_URL = Constants.CHANGE_PASSWORD;

        // Entries are only trimmed, so " abc " is sent as "abc". The new and confirmation values
        // are not compared here; both go in the body under separate keys.
        String oldPass = change_Et_OldPass.getText().toString().trim();
        String newPass = change_Et_NewPass.getText().toString().trim();
        String confirmpass = change_Et_ConfirmPass.getText().toString().trim();


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", sessionManager.getSignUserId(this, "SignUserId"));
            jsonObject.put("token", sessionManager.getSignUserToken(this, "SignUserToken"));
            jsonObject.put("old_password", oldPass);
            jsonObject.put("password", newPass);
            jsonObject.put("password_confirmation", confirmpass);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Volley delivers both listeners on the main thread, so the dialog and Toast are touched
        // directly.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, CONFIRM_PASS_URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                // Goes back only when the password was changed; a refusal shows the server's error.
                if (response.optString("success").equalsIgnoreCase("true")) {
                    onBackPressed();
                } else {
                    Toast.makeText(ChangePassword.this, response.optString("error"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            // Volley routes network failures, timeouts and non-2xx HTTP statuses here, so any
            // error text from the server is replaced by this fixed message.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ChangePassword.this, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
