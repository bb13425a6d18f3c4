/*
 * Lets the user view and save discovery preferences: a discovery switch, men and women switches, a
 * search distance, an age limit, a list of saved places and the device location. On create it
 * loads the saved preferences in a background task and the saved places through Volley. It also
 * wires listeners that copy user changes into the discovery, seekAge and seekDistance fields.
 * Leaving the screen by the back key or the back arrow posts those fields, the gender and the
 * static lat and lng to the save endpoint. A place picked in the autocomplete screen is posted,
 * and then both loads run again.
 */
package com.talvavo.live.navigationdrawer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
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
import com.talvavo.live.Helper.GetHelper;
import com.talvavo.live.MainActivity;
import com.talvavo.live.R;
import com.talvavo.live.adapters.LocationsAdapter;
import com.talvavo.live.session.SessionManager;
import com.talvavo.live.singletons.AppController;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverSettings extends AppCompatActivity implements LocationListener,PlaceSelectionListener {

    private SwitchCompat ds_Switch_Discovery, ds_Switch_Men, ds_Switch_Women;
    private DiscreteSeekBar ds_Seek_SearchDistance;
    DiscreteSeekBar ds_Seek_ShowAge;
    private TextView ds_Tv_SearchDistance, ds_Tv_ShowAge;
    String gender = "others";
    SessionManager sessionManager;
    /**
     * goBack sends these values; each stays null until its listener first sets it.
     */
    String discovery, seekAge, seekDistance;
    Toolbar toolbar;

    /**
     * Raw strings from the last successful preference load, used only to set the widgets.
     */
    String getGender, getDiscovery, getAgeLimit, getDistance;
    int fillDefault = 18;
    private List<String> lid,city,latlist,lnglist;
    private RecyclerView listoflocations;
    private LinearLayout locationfooter;
    /**
     * This view and lat and lng below are static, so every instance of the screen shares them and
     * they outlive it; each onCreate overwrites them.
     */
    public static TextView mylocation;
    private ImageView upArrow;
    /**
     * They start from the session's saved values and are replaced by any location fix; goBack
     * sends whatever they hold at that moment.
     */
    public static String lat, lng;
    /**
     * Request code for the place autocomplete screen, matched in onActivityResult.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Null until getMyLocation runs, and that null gates the GPS restart in onStart and the
     * removal in onStop.
     */
    private LocationManager mLocationManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discoversettings);
        sessionManager = new SessionManager();
        ds_Switch_Discovery = (SwitchCompat) findViewById(R.id.ds_Switch_Discovery);
        ds_Switch_Men = (SwitchCompat) findViewById(R.id.ds_Switch_Men);
        ds_Switch_Women = (SwitchCompat) findViewById(R.id.ds_Switch_Women);

        city=new ArrayList<>();
        lid=new ArrayList<>();
        latlist=new ArrayList<>();
        lnglist=new ArrayList<>();

        ds_Seek_SearchDistance = (DiscreteSeekBar) findViewById(R.id.ds_Seek_SearchDistance);
        ds_Seek_ShowAge = (DiscreteSeekBar) findViewById(R.id.ds_Seek_ShowAge);

        // The location list and its footer start hidden; getMyLocation shows them and the up arrow
        // hides them again.
        locationfooter=(LinearLayout)findViewById(R.id.locationfooter);
        locationfooter.setVisibility(View.GONE);
        listoflocations=(RecyclerView)findViewById(R.id.listoflocations);
        LinearLayoutManager verticalLayoutmanager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        listoflocations.setLayoutManager(verticalLayoutmanager);
        listoflocations.setVisibility(View.GONE);
        upArrow=(ImageView)findViewById(R.id.upArrow);
        mylocation=(TextView)findViewById(R.id.mylocation);
        upArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listoflocations.setVisibility(View.GONE);
                locationfooter.setVisibility(View.GONE);
            }
        });


        // Value popups are off because the numbers show in the two TextViews that the transformers
        // fill.
        ds_Seek_SearchDistance.setIndicatorPopupEnabled(false);
        ds_Seek_ShowAge.setIndicatorPopupEnabled(false);


        ds_Tv_SearchDistance = (TextView) findViewById(R.id.ds_Tv_SearchDistance);
        ds_Tv_ShowAge = (TextView) findViewById(R.id.ds_Tv_ShowAge);

        // These are the starting coordinates goBack sends if no location fix arrives first.
        lat = sessionManager.getLat(DiscoverSettings.this, "Latitude");
        lng = sessionManager.getLng(DiscoverSettings.this, "Longitude");

        operationPost();
        // This only starts the task. Its result arrives on the main thread after onCreate returns,
        // so the switch listeners installed below are already in place when the loaded values are
        // applied, and the discovery tag handling depends on that.
        operationGet();
        seekSearchDistance();
        seekShowAge();
        switchGender();
        switchDiscovery();

        getAllLocations();


    }

    private void switchDiscovery() {
        // The tag marks a programmatic change so it is not taken as a user toggle
        ds_Switch_Discovery.setTag("TAG");
        // While the tag is set, the next change clears it instead of setting discovery, so one tag
        // absorbs exactly one change.
        ds_Switch_Discovery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (ds_Switch_Discovery.getTag() != null) {
                    ds_Switch_Discovery.setTag(null);
                } else {
                    // Switching on is recorded as "1" and off as "0". Until the first user change
                    // discovery is null.
                    discovery = ds_Switch_Discovery.isChecked() ? "1" : "0";
                }
            }

        });
        // Any touch clears the tag first, so the change a touch causes is always recorded.
        // Returning false lets the switch still handle the touch.
        ds_Switch_Discovery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ds_Switch_Discovery.setTag(null);
                return false;
            }
        });

    }

    private void switchGender() {
        // At least one of the two gender switches always stays on
        ds_Switch_Men.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning men off while women is off turns women back on. That fires the women
                // listener with true, which does nothing, so the two listeners cannot loop.
                if (b == false && !ds_Switch_Women.isChecked()) {
                    ds_Switch_Women.setChecked(true);

                }
            }
        });

        ds_Switch_Women.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == false && !ds_Switch_Men.isChecked()) {

                    ds_Switch_Men.setChecked(true);

                }
            }
        });
    }

    private void seekShowAge() {
        // The bar calls transform to get the number it displays. This hook copies it to the label
        // and to seekAge and returns it unchanged, so the shown scale is the raw progress.
        ds_Seek_ShowAge.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                ds_Tv_ShowAge.setText(String.valueOf(value));
                seekAge = String.valueOf(value);
                return value;
            }
        });
    }

    private void seekSearchDistance() {
        // Same hook as the age bar, feeding the distance label and seekDistance.
        ds_Seek_SearchDistance.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                ds_Tv_SearchDistance.setText(String.valueOf(value));
                seekDistance = String.valueOf(value);
                return value;
            }
        });
    }

    public void getAllLocations(){
        // The user id and token are appended to the endpoint constant as query values.
        String URL = Constants.GET_ALL_LOCATION + sessionManager.getSignUserId(DiscoverSettings.this, "SignUserId") + "&token=" + sessionManager.getSignUserToken(DiscoverSettings.this, "SignUserToken");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              try{
                  Log.v("GetLocation",response.toString());

                  JSONArray array = response.getJSONArray("data");
                  // Each item must hold city, id, latitude and longitude. A missing key throws,
                  // which stops the loop part way through an item, so the four lists can end up
                  // different lengths and no adapter is set.
                  for(int i = 0;i<array.length();i++){
                        // The lists are never cleared, so each call, including the reload after a
                        // place is added, appends the whole response again.
                        city.add(array.getJSONObject(i).getString("city"));
                        lid.add(array.getJSONObject(i).getString("id"));
                        latlist.add(array.getJSONObject(i).getString("latitude"));
                        lnglist.add(array.getJSONObject(i).getString("longitude"));


                  }
                  // The adapter gets the raw array, so the list shown holds just this response.
                  LocationsAdapter locationsAdapter = new LocationsAdapter(DiscoverSettings.this,array);
                  listoflocations.setAdapter(locationsAdapter);

              }catch (JSONException e){
                  e.printStackTrace();
              }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DiscoverSettings.this, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }


    private void operationGet() {

        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            CustomDialog customDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A dialog the user cannot cancel blocks the screen until onPostExecute dismisses
                // it, on success or failure.
                customDialog = new CustomDialog(DiscoverSettings.this);
                customDialog.setCancelable(false);
                customDialog.show();

            }

            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                // Stays null when GetHelper throws; onPostExecute then only closes the dialog and
                // shows no message.
                JSONObject object = null;

                try {
                    // Same id and token query as getAllLocations, sent to the preferences
                    // endpoint.
                    String URL = Constants.GET_PREFERENCES + sessionManager.getSignUserId(DiscoverSettings.this, "SignUserId") + "&token=" + sessionManager.getSignUserToken(DiscoverSettings.this, "SignUserToken");
                    GetHelper getHelper = new GetHelper(DiscoverSettings.this);
                    object = getHelper.run(URL);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            protected void onPostExecute(JSONObject s) {
                super.onPostExecute(s);
                customDialog.dismiss();
                if (s != null) {
                    // optString gives an empty string for a missing key, so a reply without
                    // success goes to the error branch.
                    if (s.optString("success").equalsIgnoreCase("true")) {

                        Log.v("GetDiscovery", s.toString());
                        JSONObject object = s.optJSONObject("preference");
                        getDiscovery = object.optString("discovery");
                        getAgeLimit = object.optString("age_limit");
                        getDistance = object.optString("distance");
                        getGender = object.optString("gender");
                        // distance and age_limit must be integer strings: "25" sets the bar to 25,
                        // and parseInt throws on anything else.
                        ds_Seek_SearchDistance.setProgress(Integer.parseInt(getDistance));
                        ds_Seek_ShowAge.setProgress(Integer.parseInt(getAgeLimit));

                        // The switch shows the saved value ("0" is off). The tag is set only when
                        // setChecked changes it, so the discovery listener ignores this change and
                        // discovery is not set by the load.
                        boolean discoveryOn = !getDiscovery.equals("0");
                        ds_Switch_Discovery.setTag(discoveryOn != ds_Switch_Discovery.isChecked() ? "TAG" : null);
                        ds_Switch_Discovery.setChecked(discoveryOn);
                        // Gender only ever turns switches on. "male" turns men on and leaves women
                        // as it was, "female" does the reverse, "others" turns both on, and any
                        // other value touches neither.
                        if (getGender.equalsIgnoreCase("male")) {
                            ds_Switch_Men.setChecked(true);
                        } else if (getGender.equalsIgnoreCase("female")) {
                            ds_Switch_Women.setChecked(true);
                        } else if (getGender.equalsIgnoreCase("others")) {
                            ds_Switch_Men.setChecked(true);
                            ds_Switch_Women.setChecked(true);
                        }


                    } else {
                        try {
                            JSONArray errorMessageArray = s.getJSONArray("error_messages");
                            String errorMsg = "";
                            // Messages are joined with no separator, so ["Bad id", "Expired"]
                            // shows "Bad idExpired".
                            for (int i = 0; i < errorMessageArray.length(); i++) {
                                errorMsg = errorMsg + errorMessageArray.optString(i);
                            }
                            Toast.makeText(DiscoverSettings.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            String error = s.optString("error");
                            Toast.makeText(DiscoverSettings.this, error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }


            }
        }.execute();
    }

    private void operationPost() {
    }

    public void backArrowImg(View view) {
        // Same path as the back key: the save in goBack is what leaves the screen.
        goBack();

    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished here. On a
        // successful save MainActivity is started on top; a failed request closes this screen.
        goBack();
    }


    public void goBack(){
        // A dialog the user cannot cancel keeps them from acting while the save request is in
        // flight.
        final CustomDialog customDialog = new CustomDialog(DiscoverSettings.this);
        customDialog.setCancelable(false);
        customDialog.show();
        // Men only gives "male", women only gives "female", and both give "others", on every
        // call: the last save's value does not carry over.
        gender = "others";
        if (ds_Switch_Men.isChecked()) {
            gender = "male";
        }
        if (ds_Switch_Women.isChecked()) {
            if (gender.equalsIgnoreCase("male")) {
                gender = "others";
            } else {
                gender = "female";
            }

        }

        String URL = Constants.SAVE_PREFERENCES;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", sessionManager.getSignUserId(DiscoverSettings.this, "SignUserId"));
            jsonObject.put("token", sessionManager.getSignUserToken(DiscoverSettings.this, "SignUserToken"));
            jsonObject.put("latitude", lat);
            jsonObject.put("longitude", lng);
            jsonObject.put("gender", gender);
            // org.json's put removes a key whose value is null, so any of these the user never set
            // are left out of the body rather than sent empty.
            jsonObject.put("age_limit", seekAge);
            jsonObject.put("distance", seekDistance);
            jsonObject.put("discovery", discovery);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("DiscoverSettings",response.toString());
                // The dialog is dismissed on both response and error. On a "success" other than
                // "true", the user stays on this screen.
                customDialog.dismiss();
                try {
                    // getString throws when success is missing; that exception is only printed, so
                    // the user stays here in that case too.
                    String success = response.getString("success");
                    if(success.equals("true")){
                        Intent intent = new Intent(DiscoverSettings.this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customDialog.dismiss();
                // Nothing was saved; the user is told so and leaves the screen all the same.
                Toast.makeText(DiscoverSettings.this, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);


    }


    /**
     * Shows the location list. Without the fine location permission, which GPS needs, it asks for
     * it. Else it reads last known fixes, the network fix after GPS so that it wins when both
     * exist, and starts GPS updates.
     */
    public void getMyLocation(View view) {
        listoflocations.setVisibility(View.VISIBLE);
        locationfooter.setVisibility(View.VISIBLE);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            // Both permissions are asked for with code 23, and the method returns without reading
            // a fix. onRequestPermissionsResult starts GPS updates if fine location is granted.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},23 );
            return;
        }
        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(location != null){
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
        }
        location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if(location != null){
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
        }
        // Zero minimum time and distance means every GPS fix reaches onLocationChanged, which
        // overwrites lat and lng.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // GPS updates that onStop ended start again, once the user has asked for the location.
        if (mLocationManager != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Here updates are limited to one second and two metres apart, unlike the unlimited
            // request in getMyLocation.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 2, this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // GPS runs only while this screen shows.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces both coordinates; nothing is saved until goBack posts them.
        lat = String.valueOf(location.getLatitude());
        lng = String.valueOf(location.getLongitude());
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 23 is the request code passed in getMyLocation, 24 the one of the second ask below.
        if (requestCode == 23 || requestCode == 24) {
            // permissions and grantResults are parallel arrays. Only the fine location entry is
            // acted on, and the coarse one is ignored.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        // requestLocationUpdates needs a location permission. This check returns
                        // only when neither is held, which the fine grant just above already rules
                        // out.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // getMyLocation sets mLocationManager before it asks, so it exists when
                        // either request code comes back here.
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 2, this);
                    } else {
                        // On a first denial, fine location is requested once more, but only on API
                        // 23+, where this call exists. A second denial ends it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 23) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 24);
                        }
                    }

                }

            }

        }
    }
    public void AddNewLocation(View view){
        try {
            // Opens the full-screen place search; the picked place comes back through
            // onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
            Intent intent = new PlaceAutocomplete.IntentBuilder
                    (PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(DiscoverSettings.this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        }
        catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }




    }



    @Override
    public void onPlaceSelected(Place place) {
        Log.i("LOG", "Place Selected: " + place.getName());

        // Posts the place's coordinates and address, and its name as the city, with the user's id
        // and token.
        String URL = Constants.ADD_USER_LOCATION;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",sessionManager.getSignUserId(DiscoverSettings.this, "SignUserId"));
            jsonObject.put("token",sessionManager.getSignUserToken(DiscoverSettings.this, "SignUserToken"));
            jsonObject.put("latitude",place.getLatLng().latitude);
            jsonObject.put("longitude", place.getLatLng().longitude);
            jsonObject.put("address", place.getAddress());
            jsonObject.put("city", place.getName());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              // Any response, whatever its success value, reloads the place list and the
              // preferences, and operationGet shows its dialog again.
              getAllLocations();
              operationGet();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DiscoverSettings.this, "Oops!, Check your internet.", Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onError(Status status) {
        // Only logs; the user sees nothing.
        Log.d("Status", status.toString());

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The autocomplete result arrives here and is passed to onPlaceSelected or onError by
        // hand. A cancelled search matches neither result code and does nothing.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(DiscoverSettings.this, data);
                onPlaceSelected(place);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(DiscoverSettings.this, data);
                onError(status);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
