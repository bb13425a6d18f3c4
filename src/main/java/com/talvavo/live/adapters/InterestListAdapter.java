/*
 * RecyclerView adapter that lets the user set a count for each Interest with a seek bar. Binding
 * shows the name and attaches a listener that writes every progress change both into the count
 * label and back into the list item. It then moves the bar to the count already stored for that
 * item.
 */
package com.talvavo.live.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvavo.live.ModelClass.Interest;
import com.talvavo.live.R;

import java.util.List;

public class InterestListAdapter extends RecyclerView.Adapter<InterestListAdapter.MyViewHolder> {

    private List<Interest> interestList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name_count, tv_name;
        public SeekBar name_slider;

        public MyViewHolder(View view) {
            super(view);
            name_count = (TextView) view.findViewById(R.id.name_count);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            name_slider = (SeekBar) view.findViewById(R.id.name_slider);
        }
    }


    public InterestListAdapter(List<Interest> interestList, Context mContext) {
        this.interestList = interestList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.interest_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Interest interest = interestList.get(position);

        holder.tv_name.setText(interest.getName());
        // Setting a new listener replaces the one from the row's previous binding, so a recycled
        // bar only updates the item now bound to it.
        holder.name_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                holder.name_count.setText(String.valueOf(progress));
                // Writing back into the list keeps the chosen value, so a rebind after recycling
                // restores it.
                interestList.get(position).setCount( progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The listener is attached first, so whenever this value differs from the bar's current
        // one, onProgressChanged fires and fills the label; for example, a stored count of 5 shows
        // 5 as soon as the row is bound.
        holder.name_slider.setProgress(interest.getCount());
    }

    @Override
    public int getItemCount() {
        return interestList.size();
    }
}
