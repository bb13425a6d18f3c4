/*
 * Shows nearby people as swipeable cards and reports each swipe to the server. When the view is
 * created, it loads the user's own picture and sends a search request whose user_data entries fill
 * getProfileModelsList, which SwipeCardAdapter renders in the stack. The stack calls back into
 * this fragment on each swipe, and the swipe posts a like status (2 for left, 1 for right, 3 for
 * top) and stores lastSwipedId, which the next search sends back. A match on a right or top swipe
 * opens a dialog that can start Chat. A tap on the top card opens ProfileMatch. An empty result
 * and an emptied stack lead to the same "no one new" state with disabled buttons.
 */
package com.talvavo.live.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvavo.live.Constants;
import com.talvavo.live.ModelClass.GetProfileModel;
import com.talvavo.live.R;
import com.talvavo.live.adapters.SwipeCardAdapter;
import com.talvavo.live.chat.Chat;
import com.talvavo.live.session.SessionManager;
import com.talvavo.live.singletons.AppController;
import com.talvavo.live.swipeLayout.BinderSwipeStack;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the stack's listener in onCreateView, so the position passed to each callback is
 * an index into getProfileModelsList.
 */
public class BinderFrag extends Fragment implements BinderSwipeStack.SwipeStackListener{
    /**
     * Static so that the static update() can reach it without an instance. It is reassigned on
     * every onCreateView, so update() acts on the stack of the most recently created view and
     * needs onCreateView to have run at least once.
     */
    private static BinderSwipeStack swipeStack;
    private boolean isBackFromB;
    ImageView  iv_redo,iv_dislike,iv_like,iv_super;
    private CircleImageView profileImage;
    CircleImageView noimage;
    TextView noonenew;
    Context context;
    ProgressDialog progressDialog;
    ArrayList<String> stringlist = new ArrayList<>();
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and
     * notifyDataSetChanged is called afterwards; replacing the reference would leave the adapter
     * showing the old list.
     */
    ArrayList<GetProfileModel> getProfileModelsList = new ArrayList<>();
    SessionManager sessionManager;
    /**
     * Overwritten for each entry parsed in operation(), so after a search it holds the user_id of
     * the last entry in user_data.
     */
    String userId = "";
    /**
     * Holds the user id of the last card swiped, in any direction. It is sent as last_id on the
     * next search and stays null until the first swipe.
     */
    String lastSwipedId;
    String rightSwipe;
    String topSwipe;
    /**
     * Holds the "status" field of the most recent like or superlike response.
     */
    String statuslike="";
    private SwipeCardAdapter swipeCardAdapter;
    /**
     * Set together with fragmentClass only in onTopCardClicked, which creates the ProfileMatch
     * screen through them.
     */
    Fragment fragment = null;
    Class fragmentClass = null;

    public BinderFrag() {
        // Required empty public constructor
    }

    // Shows the like / superlike / nope banner on the top card (0, 2, 1), any other value hides them all
    public static void update(int which) {
        // Takes the highest child index present, from 2 down to 0, so it still finds a card when
        // fewer than three are laid out; with no children it returns and changes nothing.
        View v = swipeStack.getChildAt(2);
        if (v == null) {
            v = swipeStack.getChildAt(1);
            if (v == null) {
                v = swipeStack.getChildAt(0);
                if (v == null) {
                    return;
                }
            }
        }
        // Each card view must contain all three banner ids, because every case below calls
        // setVisibility on all three.
        ImageView like = (ImageView) v.findViewById(R.id.likebanner);
        ImageView superlike = (ImageView) v.findViewById(R.id.superlikebanner);
        ImageView nope = (ImageView) v.findViewById(R.id.nopebanner);
        // Each of the three known cases leaves exactly one banner visible.
        switch (which) {
            case 0:
                like.setVisibility(View.VISIBLE);
                nope.setVisibility(View.INVISIBLE);
                superlike.setVisibility(View.INVISIBLE);
                break;
            case 1:
                nope.setVisibility(View.VISIBLE);
                like.setVisibility(View.INVISIBLE);
                superlike.setVisibility(View.INVISIBLE);
                break;
            case 2:
                superlike.setVisibility(View.VISIBLE);
                like.setVisibility(View.INVISIBLE);
                nope.setVisibility(View.INVISIBLE);
                break;
            default:
                like.setVisibility(View.INVISIBLE);
                superlike.setVisibility(View.INVISIBLE);
                nope.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the Glide calls in getProfilePic, which run in a network callback after
        // onCreateView has returned.
        this.activity=activity;
    }

    Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_binder, container, false);
        // The host activity. It is later used for dialogs, preferences, starting Chat and, cast to
        // FragmentActivity, for the fragment manager.
        context = getActivity();

        sessionManager = new SessionManager();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");

        swipeStack = (BinderSwipeStack) view.findViewById(R.id.swipestack);
        noonenew = (TextView) view.findViewById(R.id.noonenew);
        iv_dislike = (ImageView) view.findViewById(R.id.iv_dislike);
        iv_like = (ImageView) view.findViewById(R.id.iv_like);
        iv_super = (ImageView) view.findViewById(R.id.iv_super);
        profileImage = (CircleImageView) view.findViewById(R.id.profileImage);

        iv_redo = (ImageView) view.findViewById(R.id.iv_redo);
        iv_redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redo();
            }
        });

        // getProfilePic and operation only queue requests. Volley delivers responses on the main
        // thread after this method returns, so swipeCardAdapter is already assigned below by the
        // time operation's callback calls notifyDataSetChanged on it.
        getProfilePic();

        String id = sessionManager.getSignUserId(context, "SignUserId");
        Log.v("BinderId",id);

        operation();

        // The adapter wraps the list that operation() will fill once its response arrives. Until
        // then the stack starts empty.
        swipeCardAdapter = new SwipeCardAdapter(getProfileModelsList, context);
        swipeStack.setAdapter(swipeCardAdapter);

        // Needed for the stack to deliver swipes, card taps and the empty signal to the callbacks
        // below.
        swipeStack.setListener(this);
        
        imageOperation();
        return view;
    }

    /**
     * Empties the visible stack at once, then sends the same search body as operation(). The
     * response to this request is only logged: on success it calls operation(), which sends a
     * second search and builds the cards from that second response.
     */
    private void redo(){
        getProfileModelsList.clear();
        // Without this notify the stack would keep drawing the removed cards until the reload
        // finished.
        swipeCardAdapter.notifyDataSetChanged();
        String URL = Constants.SEARCH;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", sessionManager.getSignUserId(context, "SignUserId"));
            jsonObject.put("token", sessionManager.getSignUserToken(context, "SignUserToken"));
            jsonObject.put("latitude", sessionManager.getLat(context, "Latitude"));
            jsonObject.put("longitude", sessionManager.getLng(context, "Longitude"));
            jsonObject.put("status", "reload");
            // Before the first swipe lastSwipedId is null. org.json's put drops the key for a null
            // value, so the first search carries no last_id.
            jsonObject.put("last_id", lastSwipedId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                URL,

                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("RedoData", response.toString());
                // The cards come from this new search. The notify on the next line runs before its
                // response arrives, so it only refreshes the list that is still empty.
                operation();
                swipeCardAdapter.notifyDataSetChanged();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Lets the three buttons swipe the top card programmatically in the same directions as the
     * gestures: like to the right, dislike to the left, super to the top.
     */
    private void imageOperation(){
        iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                swipeStack.swipeTopViewToRight();

            }
        });

        iv_dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeStack.swipeTopViewToLeft();

            }
        });

        iv_super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeStack.swipeTopViewToTop();
            }
        });
    }
    /**
     * Sends the search and rebuilds the card list from its response. The list is cleared first, so
     * a failed request leaves the stack empty rather than stale.
     */
    private void operation() {
        getProfileModelsList.clear();
        String URL = Constants.SEARCH;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", sessionManager.getSignUserId(context, "SignUserId"));
            jsonObject.put("token", sessionManager.getSignUserToken(context, "SignUserToken"));
            jsonObject.put("latitude", sessionManager.getLat(context, "Latitude"));
            jsonObject.put("longitude", sessionManager.getLng(context, "Longitude"));
            jsonObject.put("status", "reload");
            jsonObject.put("last_id", lastSwipedId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stays visible while the request is pending. The success path hides it or changes its
        // text, but the error listener leaves it as it is.
        noonenew.setText("\"Finding people near you\"");
        noonenew.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                URL,

                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("SwipeData", response.toString());
                System.out.print(response);
                progressDialog.dismiss();

                try {
                    // getString throws JSONException if "success" is missing, which skips straight
                    // to the catch. Any value other than the string "true" leaves the list empty.
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        JSONArray jsonArray = response.getJSONArray("user_data");

                        // With, say, three users the buttons get their active icons and the
                        // placeholder image and text are hidden. With zero users the screen shows
                        // the same empty state that onStackEmpty sets.
                        if(jsonArray.length()>0){
                            iv_dislike.setImageResource(R.drawable.dislike);
                            iv_like.setImageResource(R.drawable.like);
                            iv_super.setImageResource(R.drawable.superlike);
                            profileImage.setVisibility(View.INVISIBLE);
                            noonenew.setVisibility(View.INVISIBLE);
                        }
                        else{
                            profileImage.setVisibility(View.VISIBLE);
                            noonenew.setText("\"There is no one new around you\"");
                            noonenew.setVisibility(View.VISIBLE);
                            iv_dislike.setImageResource(R.drawable.dislike_icon_disabled);
                            iv_like.setImageResource(R.drawable.like_icon_disabled);
                            iv_super.setImageResource(R.drawable.super_like_icon_disabled);
                        }
                        // Cleared again because the list may have changed while the request was in
                        // flight, for example through redo. After the loop it holds only this
                        // response's users, in array order.
                        getProfileModelsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            GetProfileModel getProfileModel = new GetProfileModel();
                            // optString returns an empty string for a missing key, so a card with
                            // incomplete data is still added with blank fields.
                            getProfileModel.setName(jsonObject1.optString("name"));
                            getProfileModel.setAge(jsonObject1.optString("age"));
                            getProfileModel.setDescription(jsonObject1.optString("description"));
                            getProfileModel.setDistance(jsonObject1.optString("distance"));
                            getProfileModel.setPicture(jsonObject1.optString("picture"));
                            getProfileModel.setLike_status(jsonObject1.optString("like_status"));
                            userId = jsonObject1.optString("user_id");

                            getProfileModel.setUser_id(userId);

                            getProfileModel.setWork(jsonObject1.optString("work"));
                            getProfileModelsList.add(getProfileModel);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the catch so that it runs on success, on a non-true flag and on a
                // parse error part-way through the loop. In that last case the cards parsed before
                // the bad entry are still shown.
                swipeCardAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    @Override
    public void onViewSwipedToLeft(int position) {
        String URL = Constants.LIKE;
        String status = "2";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", sessionManager.getSignUserId(context, "SignUserId"));
            jsonObject.put("token", sessionManager.getSignUserToken(context, "SignUserToken"));
            jsonObject.put("suggestion_id", getProfileModelsList.get(position).getUser_id());
            // Set when the request is built, not when it succeeds, so the next search sends this
            // id as last_id even if the like request fails.
            lastSwipedId =  getProfileModelsList.get(position).getUser_id();
            jsonObject.put("status", status);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                URL,

                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("Nope", response.toString());

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public void onViewSwipedToRight(int position) {

        String URL = Constants.LIKE;
        String status = "1";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", sessionManager.getSignUserId(context, "SignUserId"));
            jsonObject.put("token", sessionManager.getSignUserToken(context, "SignUserToken"));
            jsonObject.put("suggestion_id", getProfileModelsList.get(position).getUser_id());
            lastSwipedId =  getProfileModelsList.get(position).getUser_id();
            jsonObject.put("status", status);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                URL,

                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("Like", response.toString());
                try {
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        JSONObject jsonObject1 = response.getJSONObject("like");
                         statuslike = jsonObject1.getString("status");
                        // optInt gives 0 when match is missing or not numeric, so only an explicit
                        // 1 opens the dialog.
                        int match = jsonObject1.optInt("match");
                        final String name = jsonObject1.optString("name");
                        final String pic = jsonObject1.optString("picture");
                        final String id = jsonObject1.optString("suggestion_id");
                        // The dialog opens only while the fragment is still attached: getActivity()
                        // below is null once the user has left the screen.
                        if(match==1 && isAdded()){
                            // Built on the host activity. like_match puts the other user's picture
                            // in image1 and the user's own picture, taken from the "pic" key in
                            // Prefs, in image2.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            alertDialog.setCancelable(true);
                            View dialogView = inflater.inflate(R.layout.like_match, null);
                            alertDialog.setView(dialogView);
                            TextView textView = (TextView) dialogView.findViewById(R.id.tv_LikeMatch_subtitle);
                            textView.setText("You and "+name+" have liked each other");
                            ImageView imageView = (ImageView) dialogView.findViewById(R.id.iv_LikeMatch_image1);
                            ImageView myimage = (ImageView) dialogView.findViewById(R.id.iv_LikeMatch_image2);

                            SharedPreferences prefs = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
                            // Falls back to an empty string when no picture has been stored under
                            // "pic".
                            String mypic = prefs.getString("pic","");
                            Glide.with(context)
                                    .load(mypic)
                                    .placeholder(R.drawable.loading_pic)
                                    .error(R.drawable.loading_pic)
                                    .into(myimage);
                            Glide.with(context)
                                    .load(pic)
                                    .placeholder(R.drawable.loading_pic)
                                    .error(R.drawable.loading_pic)
                                    .into(imageView);
                            Button button = (Button)dialogView.findViewById(R.id.iv_LikeMatch_Send);
                            Button back = (Button)dialogView.findViewById(R.id.iv_LikeMatch_Back);
                            // show() returns the dialog so that both button listeners can close
                            // it.
                            final AlertDialog dialog = alertDialog.show();
                            back.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            });
                            // Closes the dialog and opens Chat for the matched user, passing the
                            // suggestion_id, name and picture taken from the like response.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                    Intent intent = new Intent(context, Chat.class);
                                    intent.putExtra("userid",id);
                                    intent.putExtra("name",name);
                                    intent.putExtra("pic",pic);
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);


    }

    @Override
    public void onViewSwipedToTop(int position) {
        String URL = Constants.LIKE;
        String status = "3";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", sessionManager.getSignUserId(context, "SignUserId"));
            jsonObject.put("token", sessionManager.getSignUserToken(context, "SignUserToken"));
            jsonObject.put("suggestion_id", getProfileModelsList.get(position).getUser_id());
            // Recorded here as well, so every swipe direction moves the last_id sent by the next
            // search.
            lastSwipedId =  getProfileModelsList.get(position).getUser_id();
            jsonObject.put("status", status);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                URL,

                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("Superlike", response.toString());
                try {
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        JSONObject jsonObject1 = response.getJSONObject("like");
                        statuslike = jsonObject1.getString("status");
                        int match = jsonObject1.optInt("match");
                        final String name = jsonObject1.optString("name");
                        final String pic = jsonObject1.optString("picture");
                        final String id = jsonObject1.optString("suggestion_id");
                        // As in the right-swipe path, the dialog is skipped once the fragment is
                        // no longer attached, because getActivity() is needed below.
                        if(match==1 && isAdded()){
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.like_match, null);
                            alertDialog.setView(dialogView);
                            TextView textView = (TextView) dialogView.findViewById(R.id.tv_LikeMatch_subtitle);
                            textView.setText("You and "+name+" have liked each other");
                            ImageView imageView = (ImageView) dialogView.findViewById(R.id.iv_LikeMatch_image1);
                            ImageView myimage = (ImageView) dialogView.findViewById(R.id.iv_LikeMatch_image2);

                            SharedPreferences prefs = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
                            String mypic = prefs.getString("pic","");
                            Glide.with(context)
                                    .load(mypic)
                                    .placeholder(R.drawable.loading_pic)
                                    .error(R.drawable.loading_pic)
                                    .into(myimage);
                            Glide.with(context)
                                    .load(pic)
                                    .placeholder(R.drawable.loading_pic)
                                    .error(R.drawable.loading_pic)
                                    .into(imageView);
                            Button button = (Button)dialogView.findViewById(R.id.iv_LikeMatch_Send);
                            Button back = (Button)dialogView.findViewById(R.id.iv_LikeMatch_Back);
                            // Same extras and buttons as in the right-swipe path.
                            final AlertDialog dialog = alertDialog.show();
                            back.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(context, Chat.class);
                                    intent.putExtra("userid",id);
                                    intent.putExtra("name",name);
                                    intent.putExtra("pic",pic);
                                    context.startActivity(intent);
                                }
                            });
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }




            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onTopCardClicked(int position) {
        context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putString("userid", getProfileModelsList.get(position).getUser_id()).apply();
        context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putString("id", sessionManager.getSignUserId(context, "SignUserId")).apply();
        context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putString("token", sessionManager.getSignUserToken(context, "SignUserToken")).apply();

        // Created by reflection, which needs ProfileMatch to have a public no-argument
        // constructor.
        fragmentClass = ProfileMatch.class;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            // Error while trying to instantiate fragment here.
            e.printStackTrace();
        }
        // Replaces the flContent container and adds to the back stack, so Back returns here.
        // Returning recreates this fragment's view, which runs onCreateView again and sends a
        // fresh search with the retained lastSwipedId.
        FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onStackEmpty() {
        profileImage.setVisibility(View.VISIBLE);
        noonenew.setText("\"There is no one new around you\"");
        noonenew.setVisibility(View.VISIBLE);
        iv_dislike.setImageResource(R.drawable.dislike_icon_disabled);
        iv_like.setImageResource(R.drawable.like_icon_disabled);
        iv_super.setImageResource(R.drawable.super_like_icon_disabled);
    }

    /**
     * Asks for the signed-in user's profile with GET, adding the id and token to the query string,
     * then shows the first image that is not a default avatar. For example, ["x/user.png",
     * "x/p1.jpg"] gives x/p1.jpg. If every entry ends in user.png, or the array is empty, picture
     * stays an empty string.
     */
    private void getProfilePic() {
        String PROFILEURL = Constants.PROFILEURL+sessionManager.getSignUserId(getActivity(), "SignUserId")+"&token="+sessionManager.getSignUserToken(getActivity(), "SignUserToken");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                PROFILEURL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("ProfileResponce", response.toString());
                try {
                    String picture = "";
                    JSONArray jsonArray2 = response.getJSONObject("user").getJSONArray("images");
                    // first picture that is not the default user image
                    for (int k =0;k<jsonArray2.length();k++){
                        if(!jsonArray2.getString(k).endsWith("user.png")){
                            picture = jsonArray2.getString(k);
                            break;
                        }
                    }
                    // Uses the activity saved in onAttach. dontAnimate skips Glide's crossfade
                    // when it sets the image on the CircleImageView.
                    Glide.with(activity)
                            .load(picture)
                            .placeholder(R.drawable.loading_pic)
                            .error(R.drawable.loading_pic)
                            .dontAnimate()
                            .into(profileImage);


                }
                catch (JSONException e){
                    // A response without user or images lands here, and the no_user drawable is
                    // shown instead. A network error changes nothing, and the image keeps whatever
                    // it showed before.
                    Glide.with(activity)
                            .load(R.drawable.no_user)
                            .placeholder(R.drawable.loading_pic)
                            .error(R.drawable.loading_pic)
                            .dontAnimate()
                            .into(profileImage);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
