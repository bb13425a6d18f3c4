/*
 * Runs a one-to-one chat with the user named in the launching intent. Earlier messages come from
 * an HTTP request in getAllMyMessages. Live traffic uses a Socket.IO connection created per
 * instance by the initializer. onCreate registers every listener before connecting. The server's
 * "connected" event is answered with this user's sender id. Incoming "message" events from the
 * partner and locally sent texts are appended to the shared chats list behind the ListView
 * adapter: type 0 for received, 1 for sent. onDestroy disconnects and removes the two chat
 * listeners.
 */
package com.talvavo.live.chat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvavo.live.Constants;
import com.talvavo.live.R;
import com.talvavo.live.adapters.ChatItemAdapter;
import com.talvavo.live.adapters.ChatItemStructure;
import com.talvavo.live.session.SessionManager;
import com.talvavo.live.singletons.AppController;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends AppCompatActivity {


    /**
     * Static, so these are shared by every Chat instance. receiverpic is set from the intent in
     * onCreate and both are overwritten from the history response.
     */
    static String receiverpic;
    static String senderpic;
    private CircleImageView userpic;
    private TextView username;
    private ImageView back;
    private ProgressDialog progressDialog;
    private ListView chatsList;
    private List<ChatItemStructure> chats;
    private ChatItemAdapter adapter;
    private String userid;
    private ImageButton send;
    private EditText chattextbox;
    private String name;
    /**
     * Parsed to int from the stored id in onCreate; a non-numeric stored value throws
     * NumberFormatException there.
     */
    private int senderid;
    private SessionManager sessionManager;

    // SOCKET IO IS HANDLED HERE

    private Socket mSocket;

    {


        // The instance initializer runs before onCreate, so mSocket exists when listeners are
        // registered. The server URL comes from the "binder.chat_url" system property, with a
        // built-in fallback.
        try {
            mSocket = IO.socket(System.getProperty("binder.chat_url", "http://chatserver.example:3000"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Socket.IO fires listeners on its own thread, so the work is posted to the UI thread, where
     * chats and adapter may be changed.
     */
    private Emitter.Listener handleIncomingMessages = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    Log.v("Incoming message", data.toString());
                    // Only the messages of the person this chat is with belong in it.
                    if (!data.optString("sender").equals(userid)) {
                        return;
                    }
                    String message = data.optString("message");

                    // Type 0 marks a received message; the time is left empty because only the
                    // text is read from the event.
                    ChatItemStructure item = new ChatItemStructure(message, 0,"");
                    chats.add(item);
                    adapter.notifyDataSetChanged();

                }
            });
        }
    };

    /**
     * "connected" is a custom server event, separate from the built-in "connect". The reply tells
     * the server which user this socket belongs to.
     */
    private Emitter.Listener onConnected = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v("connected", args[0].toString());
                    JSONObject object = new JSONObject();
                    try {
                        object.put("sender", senderid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mSocket.emit("update sender", object);
                }
            });
        }
    };

    /**
     * Toggled by onConnect and onDisconnect, always on the UI thread.
     */
    private boolean isConnected;

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isConnected) {
                        isConnected = true;
                    }
                }
            });
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isConnected = false;
                }
            });
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown each time a connect_error event fires.
                    Toast.makeText(getApplicationContext(),
                            "Error Connecting", Toast.LENGTH_LONG).show();

                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        // userid stays a string. The history request sends it as is, while sending a message
        // parses it to int.
        userid = getIntent().getStringExtra("userid");
        name = getIntent().getStringExtra("name");
        receiverpic = getIntent().getStringExtra("pic");
        chats = new ArrayList<>();


        ////////////// SOCKET IO

        mSocket.on("connect", onConnect);
        // Registered before mSocket.connect() below, so the first connect or error event has a
        // handler.
        mSocket.on("disconnect", onDisconnect);
        mSocket.on("connect_error", onConnectError);


        back = (ImageView) findViewById(R.id.chatBack);
        chatsList = (ListView) findViewById(R.id.chats);
        adapter = new ChatItemAdapter(this, chats);
        chatsList.setAdapter(adapter);
        userpic = (CircleImageView) findViewById(R.id.userPicture);
        username = (TextView) findViewById(R.id.chatTitle);
        chattextbox = (EditText) findViewById(R.id.chatTextBox);
        send = (ImageButton) findViewById(R.id.chatSend);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        sessionManager = new SessionManager();
        // sessionManager must be assigned first, because both this line and getAllMyMessages read
        // from it.
        senderid = Integer.parseInt(sessionManager.getPreferences(Chat.this, "SignUserId"));

        progressDialog = new ProgressDialog(Chat.this);
        progressDialog.setMessage("Loading...");


        ////// SOCKET IO
        mSocket.on("message", handleIncomingMessages);
        // Also registered before connect, so the server's "connected" event is not missed.
        mSocket.on("connected", onConnected);
        mSocket.connect();

        // A skip of 0 asks for the first page of 20.
        getAllMyMessages(userid, 0);

        username.setText(name);

        // Shows the intent's picture, with the placeholder while loading. The picture from the
        // history response is not reloaded into this view.
        Glide.with(Chat.this)
                .load(receiverpic)
                .placeholder(R.drawable.no_user)
                .dontAnimate()
                .into(userpic);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The length is checked untrimmed, so a message of only spaces is still sent.
                if (chattextbox.getText().toString().length() != 0) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("sender", senderid);
                        // A non-numeric userid throws NumberFormatException, which the
                        // JSONException catch does not cover.
                        object.put("receiver", Integer.parseInt(userid));
                        object.put("message", chattextbox.getText().toString());

                        mSocket.emit("send message", object);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The local copy (type 1) is added after the emit call without waiting for any
                    // server reply. Then the box is cleared.
                    ChatItemStructure item = new ChatItemStructure(chattextbox.getText().toString(), 1,"");
                    chats.add(item);
                    adapter.notifyDataSetChanged();
                    chattextbox.setText("");


                }

            }
        });


    }


    /**
     * Posts the session id and token, the partner id, and a fixed limit of 20 with the given skip
     * offset. All are sent as strings.
     */
    private void getAllMyMessages(String userid, int skip) {

        String URL = Constants.GET_USER_MESSAGE;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", sessionManager.getSignUserId(this, "SignUserId"));
            jsonObject.put("token", sessionManager.getSignUserToken(this, "SignUserToken"));
            jsonObject.put("receiver_id", userid);
            jsonObject.put("limit", "20");
            jsonObject.put("skip", String.valueOf(skip));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.v("SwipeData", response.toString());

                System.out.print(response);
                progressDialog.dismiss();

                try {
                    String success = response.getString("success");

                    // getJSONObject throws if "user_details" is absent, which jumps to the catch
                    // before any message is added.
                    receiverpic = response.getJSONObject("user_details").optString("receiver_picture");
                    senderpic = response.getJSONObject("user_details").optString("sender_picture");

                    if (success.equals("true")) {
                        JSONArray jsonArray = response.getJSONArray("messages");
                        // Walks the array from its last element to its first: for [m0, m1, m2] the
                        // items are appended m2, m1, m0, after any messages already in chats.
                        for (int i = jsonArray.length()-1; i >= 0; i--) {
                            JSONObject object = jsonArray.optJSONObject(i);


                            ChatItemStructure item;

                            // "received" in any letter case becomes type 0; every other type,
                            // including a missing one, becomes 1.
                            if (object.optString("type").equalsIgnoreCase("received")) {
                                item = new ChatItemStructure(object.optString("message"), 0, object.optString("time"));

                            } else {
                                item = new ChatItemStructure(object.optString("message"), 1, object.optString("time"));


                            }

                            chats.add(item);



                        }
                        // One notify after the loop redraws the list once for the whole page.
                        adapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed history load only dismisses the dialog; the list keeps what it has.
                progressDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mSocket belongs to this instance. The "connect", "disconnect" and "connect_error"
        // listeners stay registered on it after this.
        mSocket.disconnect();
        mSocket.off("connected", onConnected);
        mSocket.off("message", handleIncomingMessages);
    }
}
