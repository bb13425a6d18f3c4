/*
 * Activity that only inflates the activity_getbinder_plus layout; no view in it is looked up,
 * filled or given a listener.
 */
package com.talvavo.live.navigationdrawer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talvavo.live.R;

public class GetBinderPlus extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getbinder_plus);

    }
}
