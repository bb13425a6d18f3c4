/*
 * Feeds a ListView with chat messages. Messages whose sender is 0 use the chat_text layout, and
 * every other sender value uses chat_text_me. Each new row keeps a view holder in its tag, so a
 * recycled row skips the view lookups. The inflater is a static field, so the latest constructor
 * call or setContext decides which context inflates rows for every instance.
 */
package com.talvavo.live.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvavo.live.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatItemAdapter extends BaseAdapter
{
    private Context context;

    private HashMap<String, Integer> emoticons;
    private HashMap<String, Integer> stickers;
    private String[] smileynames = null;

    private Handler mHandler;
    /**
     * Static and shared by all instances, so it is replaced both by each new adapter and by
     * setContext.
     */
    private static LayoutInflater mInflater = null;
    private MediaPlayer player;
    private AppCompatSeekBar seekbar;

    List<ChatItemStructure> items = new ArrayList<ChatItemStructure>();

    public ChatItemAdapter(Context context, List<ChatItemStructure> messages) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        items = messages;
        mHandler = new Handler();
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    /**
     * Maps sender 0 to type 0 and any other value to type 1, and that type picks the layout in
     * getView; for example, sender 1 gives type 1 and the chat_text_me layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).getSender() == 0) {
            return 0;
        } else return 1;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatItemStructure getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView textMessage;
        TextView time;
        ImageView profileimage;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ChatItemStructure item = items.get(position);
        final int type = getItemViewType(position);

        // ListView recycles views per view type, so a convertView that is passed in already has
        // the layout and holder for this row's type.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = mInflater.inflate(R.layout.chat_text, null);
                    holder = new ViewHolder();
                    holder.textMessage = (TextView) convertView.findViewById(R.id.textMessage);
                    holder.time = (TextView) convertView.findViewById(R.id.textMessageTime);
                    break;

                case 1:
                    convertView = mInflater.inflate(R.layout.chat_text_me, null);
                    holder = new ViewHolder();
                    holder.textMessage = (TextView) convertView.findViewById(R.id.textMessageMe);
                    holder.time = (TextView) convertView.findViewById(R.id.textMessageTime);
                    break;

                default:
                    holder = new ViewHolder();
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The text is set on fresh and recycled rows alike, so a reused row does not keep showing
        // the previous message.
        if (getItemViewType(position) == 0 || getItemViewType(position) == 1) {
            holder.textMessage.setText(item.getContent());
        }

        return convertView;
    }

    /**
     * Points the shared static inflater at the given activity.
     */
    public void setContext(FragmentActivity activity) {
        mInflater = LayoutInflater.from(activity);
    }
}
