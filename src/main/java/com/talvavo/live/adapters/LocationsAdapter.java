/*
 * RecyclerView adapter over a JSON array of saved locations, showing each location's city. Tapping
 * the name copies the city, latitude and longitude into static fields of DiscoverSettings. Tapping
 * the delete icon sends a Volley GET carrying the user id, the token and the location id. On
 * success the list is reloaded through getAllLocations, but only when the adapter's context is a
 * DiscoverSettings activity.
 */
package com.talvavo.live.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvavo.live.Constants;
import com.talvavo.live.R;
import com.talvavo.live.navigationdrawer.DiscoverSettings;
import com.talvavo.live.session.SessionManager;
import com.talvavo.live.singletons.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.MyViewHolder> {

    /**
     * Read by index at bind time, and getItemCount uses its length, so it must not change without
     * notifying the adapter.
     */
    private JSONArray locationsList;
    private Context context;

    private SessionManager sessionManager;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView delete, tick;
        public LinearLayout root;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.locationName);
            delete = (ImageView) view.findViewById(R.id.delete);
            tick = (ImageView) view.findViewById(R.id.tick);
            root = (LinearLayout) view.findViewById(R.id.root);

        }
    }


    public LocationsAdapter(Context context, JSONArray locationsList) {
        this.context = context;
        this.locationsList = locationsList;
        this.sessionManager = new SessionManager();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_single_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        JSONObject object = null;
        try {
            // getJSONObject throws when the entry is missing or is not an object; that case is
            // only logged, and no delete listener is set on the row.
            object = locationsList.getJSONObject(position);
            String name = object.optString("city");
            holder.name.setText(name);

            // Copied into a final local so the anonymous click listener can capture it.
            final JSONObject deleteObject = object;
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteLocation(deleteObject.optString("id"));
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject locationObject = object;
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes straight into static DiscoverSettings fields, not through the context, so
                // the city and coordinates are stored whichever context the adapter was given.
                DiscoverSettings.mylocation.setText(locationObject.optString("city"));
                DiscoverSettings.lat = locationObject.optString("latitude");
                DiscoverSettings.lng = locationObject.optString("longitude");
            }
        });
    }

    private void deleteLocation(String id) {
        // The user id goes right after the constant, followed by the token and location_id
        // parameters; for location id 7 the URL ends with "&location_id=7".
        String URL = Constants.DELETE_USER_LOCATION + sessionManager.getSignUserId(context, "SignUserId") +
                "&token=" + sessionManager.getSignUserToken(context, "SignUserToken") + "&location_id="+id;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL,
                new Response.Listener<JSONObject>() {
                    // Any successful response triggers the reload, whatever its JSON content says.
                    @Override
                    public void onResponse(JSONObject response) {
                        // Reload the location list after a delete
                        if (context instanceof  DiscoverSettings) {
                            ((DiscoverSettings) context).getAllLocations();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Nothing is done on error, so the list shown stays as it was.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        // Added to the app-wide Volley queue; Volley delivers responses on the main thread, so the
        // reload can update views.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public int getItemCount() {
        return locationsList.length();
    }
}
