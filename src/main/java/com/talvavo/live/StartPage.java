package com.talvavo.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher. A signed-in user goes on to MainActivity; anyone else chooses Log in or Sign up.
 * Reached from a screen whose session expired, it ends that session.
 */
public class StartPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        if (!Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            prefs.edit().putBoolean("isLoggedin", false).apply();
        } else if (prefs.getBoolean("isLoggedin", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_start_page);
    }

    public void login(View view) {
        startActivity(new Intent(this, Login.class));
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    public void signUp(View view) {
        startActivity(new Intent(this, SignUp.class));
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
