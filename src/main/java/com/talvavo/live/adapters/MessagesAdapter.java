package com.talvavo.live.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvavo.live.R;

import org.json.JSONArray;

/**
 * Conversations: a row per person with id, name, image and the last message. It opens Chat on a
 * tap as the new matches do.
 */
public class MessagesAdapter extends NewMatchesAdapter {

    private JSONArray messagesList;

    public MessagesAdapter(Context context, JSONArray messagesList) {
        super(context, messagesList);
        this.messagesList = messagesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.messages_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView lastMessage = (TextView) holder.itemView.findViewById(R.id.lastMessage);
        lastMessage.setText(messagesList.optJSONObject(position).optString("message"));
    }
}
