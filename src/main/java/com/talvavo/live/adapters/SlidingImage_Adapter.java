package com.talvavo.live.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talvavo.live.ModelClass.DataModel;
import com.talvavo.live.R;

import java.util.ArrayList;

/**
 * Photo pager: one page per image. The list is kept by reference, so the owner adds to it and
 * calls notifyDataSetChanged.
 */
public class SlidingImage_Adapter extends PagerAdapter {

    private ArrayList<DataModel> images;
    private Context context;

    public SlidingImage_Adapter(Context context, ArrayList<DataModel> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.slidingimages_layout, container, false);
        Glide.with(context).load(images.get(position).getSlideImage()).placeholder(R.drawable.no_user)
                .error(R.drawable.no_user).into(imageView);
        // A tap on a photo is a tap on the pager, which its screen listens to.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.performClick();
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
