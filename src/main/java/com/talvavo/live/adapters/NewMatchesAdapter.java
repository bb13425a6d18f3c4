/*
 * RecyclerView adapter over a JSON array of new matches, showing each match's name and a picture
 * loaded with Glide. Tapping a row opens the Chat activity for that match and passes its id, name
 * and image as the extras userid, name and pic.
 */
package com.talvavo.live.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvavo.live.R;
import com.talvavo.live.chat.Chat;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMatchesAdapter extends RecyclerView.Adapter<NewMatchesAdapter.MyViewHolder> {

    private JSONArray newMatchesList;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView image;
        public LinearLayout root;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            image = (ImageView) view.findViewById(R.id.image);
            root = (LinearLayout) view.findViewById(R.id.root);

        }
    }


    public NewMatchesAdapter(Context context, JSONArray newMatchesList) {
        this.context = context;
        this.newMatchesList = newMatchesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_matches_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        JSONObject object = null;
        try {
            // getJSONObject throws when the entry is missing or is not an object, and that
            // exception is only logged.
            object = newMatchesList.getJSONObject(position);
            String name = object.optString("name");
            String image = object.optString("image");
            holder.name.setText(name);
            // Glide shows the no_user drawable while the image loads and cancels any earlier load
            // into this recycled ImageView.
            Glide.with(context).load(image).placeholder(R.drawable.no_user).into(holder.image);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copied into a final local so the click listener can capture the entry for this position.
        final JSONObject finalObject = object;
        // The listener sits on the whole row root and replaces any set by an earlier binding of
        // this view.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chat = new Intent(context, Chat.class);
                chat.putExtra("userid", finalObject.optString("id"));
                chat.putExtra("name", finalObject.optString("name"));
                chat.putExtra("pic", finalObject.optString("image"));
                context.startActivity(chat);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the JSON array's length, so an empty array shows no rows.
        return newMatchesList.length();
    }
}
