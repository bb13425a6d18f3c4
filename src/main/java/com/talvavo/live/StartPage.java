package com.talvavo.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher. A signed-in user goes on to MainActivity; anyone else chooses Log in or Sign up.
 * Reached from a screen whose session expired, it ends that session. It asks for the location
 * permission before Log in and Sign up read the device's position.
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
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION}, 23);
        }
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
