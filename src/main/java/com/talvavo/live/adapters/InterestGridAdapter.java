/*
 * RecyclerView adapter that shows each Interest in the supplied list as one grid cell, inflated
 * from interest_grid_row, with its name and count as text.
 */
package com.talvavo.live.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvavo.live.ModelClass.Interest;
import com.talvavo.live.R;

import java.util.List;

public class InterestGridAdapter extends RecyclerView.Adapter<InterestGridAdapter.MyViewHolder> {

    private List<Interest> interestList;
    private Context mContext;

    /**
     * Keeps the cell's single text view, so binding does not repeat the lookup.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name_count;

        public MyViewHolder(View view) {
            super(view);
            name_count = (TextView) view.findViewById(R.id.name_count);
        }
    }


    public InterestGridAdapter(List<Interest> interestList, Context mContext) {
        this.interestList = interestList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.interest_grid_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Interest interest = interestList.get(position);

        // For example, an Interest named Music with count 3 is shown as "Music: 3".
        holder.name_count.setText(interest.getName()+": " + interest.getCount());

    }

    @Override
    public int getItemCount() {
        // The count is read from the live list, so the caller must notify the adapter after it
        // changes the list.
        return interestList.size();
    }
}
