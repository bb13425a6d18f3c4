/*
 * Home screen that puts either a cards fragment or a chat fragment into flContent and starts the
 * profile, discovery settings, plus and change-password activities from click handlers. show is
 * the one path for swapping fragments; each other handler starts one activity and leaves this one
 * underneath it.
 */
package com.talvavo.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talvavo.live.appsettings.ChangePassword;
import com.talvavo.live.fragments.BinderFrag;
import com.talvavo.live.fragments.ChatFrag;
import com.talvavo.live.navigationdrawer.DiscoverSettings;
import com.talvavo.live.navigationdrawer.GetBinderPlus;
import com.talvavo.live.profile.Profile;

/**
 * Home: the cards or the chats in flContent, and a bar that reaches every other screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only a first creation adds the cards; after recreation the fragment manager has already
        // restored whichever fragment was showing, and replacing it would throw that state away.
        if (savedInstanceState == null) {
            show(new BinderFrag());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
    }

    /**
     * The View parameter is the signature android:onClick needs; each tap builds a fresh fragment
     * instead of reusing the one shown before.
     */
    public void showCards(View view) {
        show(new BinderFrag());
    }

    public void showChats(View view) {
        show(new ChatFrag());
    }

    public void openProfile(View view) {
        startActivity(new Intent(this, Profile.class));
    }

    public void openSettings(View view) {
        startActivity(new Intent(this, DiscoverSettings.class));
    }

    public void openPlus(View view) {
        startActivity(new Intent(this, GetBinderPlus.class));
    }

    public void openChangePassword(View view) {
        startActivity(new Intent(this, ChangePassword.class));
    }
}
