package com.talvavo.live.profile;

import android.content.Intent;

import com.talvavo.live.R;

/**
 * The same form as CreateProfile, reached from Profile.edit; once saved, Profile opens again and
 * shows the new values.
 */
public class ProfileEdit extends CreateProfile {

    @Override
    protected void next() {
        Intent intent = new Intent(this, Profile.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
