/*
 * BaseAdapter that turns a list of GetProfileModel profiles into swipe cards showing the name,
 * age, work text and picture, reusing an inflated swipecard_row view when one is offered. Each
 * getView call also stores the bound profile's user id in suggestId, so that field always holds
 * the id of the last position bound.
 */
package com.talvavo.live.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvavo.live.ModelClass.GetProfileModel;
import com.talvavo.live.R;
import com.talvavo.live.session.SessionManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SwipeCardAdapter extends BaseAdapter {

    Fragment fragment = null;
    Class fragmentClass = null;

    Context context;
    ArrayList<String> list = new ArrayList<String>();
    ArrayList<GetProfileModel> getProfileModelList = new ArrayList<GetProfileModel>();

    SessionManager sessionManager;
    String suggestId;

    public SwipeCardAdapter(ArrayList<GetProfileModel> getProfileModelList, Context context ) {
        this.getProfileModelList = getProfileModelList;
        this.context= context;
        sessionManager=new SessionManager();

    }

    @Override
    public int getCount() {
        return getProfileModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return getProfileModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation happens only when no view is offered, but every call looks all the views up
        // again, because no holder is kept in the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.swipecard_row, parent, false);
        }
        TextView tv_name_swipecard = (TextView) convertView.findViewById(R.id.tv_name_swipecard);
        TextView tv_comma_swipecard = (TextView) convertView.findViewById(R.id.tv_comma_swipecard);
        TextView tv_age_swipecard = (TextView) convertView.findViewById(R.id.tv_age_swipecard);
        TextView tv_comment_swipecard = (TextView) convertView.findViewById(R.id.tv_comment_swipecard);
        ImageView iv_swipecard = (ImageView) convertView.findViewById(R.id.iv_swipecard);

        CardView cardview = (CardView)convertView.findViewById(R.id.cardview);

        tv_name_swipecard.setText(getProfileModelList.get(position).getName());
        tv_age_swipecard.setText(getProfileModelList.get(position).getAge());
        tv_comment_swipecard.setText(getProfileModelList.get(position).getWork());

        // Logs the picture value under the Imagecheck tag before it is loaded.
        Log.v("Imagecheck",getProfileModelList.get(position).getPicture().toString());

        // Glide shows the users drawable while the picture loads and replaces any earlier request
        // on this reused ImageView.
        Glide.with(context)
                .load(getProfileModelList.get(position).getPicture()).placeholder(R.drawable.users)
                .into(iv_swipecard);

        // Overwritten on every bind, so it follows bind order, not the position a user is looking
        // at.
        suggestId = getProfileModelList.get(position).getUser_id();

                return convertView;
    }

}
