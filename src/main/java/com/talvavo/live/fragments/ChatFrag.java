/*
 * Loads the signed-in user's chat screen with one GET request when the view is built. It fills a
 * horizontal strip of new matches and a vertical list of messages. onCreateView binds every view
 * and layout manager before it calls getMyMessages, because the response callback writes to those
 * fields. The response chooses one of two states: a placeholder layout when both arrays are empty,
 * or the main layout with a separate empty-text for each list. Error responses and JSON failures
 * leave the views as they were inflated.
 */
package com.talvavo.live.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvavo.live.Constants;
import com.talvavo.live.R;
import com.talvavo.live.adapters.MessagesAdapter;
import com.talvavo.live.adapters.NewMatchesAdapter;
import com.talvavo.live.session.SessionManager;
import com.talvavo.live.singletons.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFrag extends Fragment {
    Activity activity;
    private RecyclerView newMatchesList,messagesList;
    private SessionManager sessionManager;
    TextView noNewMatchesText,noMessagesText;
    private RelativeLayout placeholderlayout;
    private LinearLayout originalView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        // Used only by getMyMessages, which reads the stored user id and token through it.
        sessionManager = new SessionManager();
        originalView = (LinearLayout)view.findViewById(R.id.originalLayout);
        placeholderlayout = (RelativeLayout)view.findViewById(R.id.placeholderlayout);
        newMatchesList = (RecyclerView)view.findViewById(R.id.newMatches);
        messagesList = (RecyclerView)view.findViewById(R.id.messagesList);
        noNewMatchesText = (TextView) view.findViewById(R.id.noNewMatchesText);
        noMessagesText = (TextView) view.findViewById(R.id.noMessagesText);
        // Matches scroll sideways and messages scroll down, so each list gets its own manager
        // orientation.
        LinearLayoutManager horizontalLayoutManager =  new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        newMatchesList.setLayoutManager(horizontalLayoutManager);
        LinearLayoutManager verticalLayoutManager  = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        messagesList.setLayoutManager(verticalLayoutManager);
        // The request is queued asynchronously, so the view is returned at once and both lists
        // stay empty until onResponse runs.
        getMyMessages();
        return view;
    }

    private void getMyMessages(){
        // The user id is appended directly to Constants.MESSAGES, so that constant must end
        // exactly where the id value goes. Neither value is URL-encoded.
        String MESSAGESURL = Constants.MESSAGES+sessionManager.getSignUserId(getActivity(),"SignUserId")+"&token="+
                sessionManager.getSignUserToken(getActivity(),"SignUserToken");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                MESSAGESURL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("Messages",response.toString());
                try {
                    // optBoolean treats a missing or non-boolean "success" as false, and then
                    // nothing on screen changes.
                    if (response.optBoolean("success")){
                        // getJSONArray throws if either key is missing, and the empty catch below
                        // then skips every visibility and adapter update.
                        JSONArray messages = response.getJSONArray("messages");
                        JSONArray newmatches = response.getJSONArray("new_matches");
                        // Example: 0 messages and 3 new matches gives the main layout, shows
                        // noMessagesText in place of the message list, and shows the matches
                        // strip.
                        if (messages.length()==0&&newmatches.length()==0){
                            placeholderlayout.setVisibility(View.VISIBLE);
                            // INVISIBLE keeps the hidden layout's space, unlike GONE.
                            originalView.setVisibility(View.INVISIBLE);
                        }else {
                            placeholderlayout.setVisibility(View.INVISIBLE);
                            originalView.setVisibility(View.VISIBLE);
                            if (messages.length()==0){
                                noMessagesText.setVisibility(View.VISIBLE);
                                messagesList.setVisibility(View.INVISIBLE);
                            }else {
                                noMessagesText.setVisibility(View.INVISIBLE);
                                messagesList.setVisibility(View.VISIBLE);
                            }
                            if (newmatches.length()==0){
                                noNewMatchesText.setVisibility(View.VISIBLE);
                                newMatchesList.setVisibility(View.INVISIBLE);
                            }else {
                                noNewMatchesText.setVisibility(View.INVISIBLE);
                                newMatchesList.setVisibility(View.VISIBLE);
                            }
                        }
                        // Adapters are attached even in the placeholder case, where both arrays
                        // are empty.
                        NewMatchesAdapter adapter = new NewMatchesAdapter(getActivity(),newmatches);
                        newMatchesList.setAdapter(adapter);

                        MessagesAdapter adap = new MessagesAdapter(getActivity(), messages);
                        messagesList.setAdapter(adap);
                    }
                } catch (JSONException e) {
                }


            }
        }, new Response.ErrorListener() {
            // Network and server errors are ignored, so the screen keeps its inflated state.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Volley delivers the listeners on the main thread, so they may touch the views directly.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
