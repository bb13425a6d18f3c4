/*
 * Stores and reads string values in one shared-preferences file named "Binder", with each setter
 * writing under a key the caller supplies and each getter reading a key back. The class holds no
 * state, and every setter and getter differs from the others only by name, so the key passed in,
 * not the method chosen, decides which entry is touched. A value saved through one setter can be
 * read through any getter given the same key, and a later write under that key replaces it.
 * Getters return an empty string for a key that was never written.
 */
package com.talvavo.live.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Instances carry no fields, so any number of them read and write the same stored entries.
 */
public class SessionManager {

    public void setPreferences(Context context,String pref_key,String value){
        // MODE_PRIVATE: only this app's UID can read or write the file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        // edit() opens a batch of changes; nothing is stored until apply() commits it.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(pref_key, value);
        // apply() updates the in-memory copy at once, so a getPreferences call right after returns
        // the new value, while the disk write runs in the background and reports no failure to the
        // caller.
        editor.apply();
    }

    public String getPreferences(Context context, String pref_key){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        // The "" default means a caller cannot tell a missing entry from one saved as an empty
        // string; if the key holds a non-string value, getString throws ClassCastException.
        return sharedPreferences.getString(pref_key,"");
    }

    //SIGN APP SHARED PREFERENCE
    public void setSignUserId(Context context,String pref_sign_user_id,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(pref_sign_user_id, value);
        editor.apply();
    }

    public String getSignUserId(Context context, String pref_sign_user_id){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        // The key is whatever the caller passes, so reading the user id depends on using the same
        // key string that setSignUserId was given.
        return sharedPreferences.getString(pref_sign_user_id,"");
    }

    public void setSignUserToken(Context context,String pref_sign_user_token,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(pref_sign_user_token, value);
        editor.apply();
    }

    public String getSignUserToken(Context context, String pref_sign_user_token){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        return sharedPreferences.getString(pref_sign_user_token,"");
    }

    public void setSignUserName(Context context,String pref_sign_user_name,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(pref_sign_user_name, value);
        editor.apply();
    }

    public String getSignUserName(Context context, String pref_sign_user_name){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        return sharedPreferences.getString(pref_sign_user_name,"");
    }

    public void setSignEmail(Context context,String pref_sign_user_email,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(pref_sign_user_email, value);
        editor.apply();
    }

    public String getSignEmail(Context context, String pref_sign_user_email){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        return sharedPreferences.getString(pref_sign_user_email,"");
    }

    public void setSignGender(Context context,String pref_sign_user_gender,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(pref_sign_user_gender, value);
        editor.apply();
    }

    public String getSignGender(Context context, String pref_sign_user_gender){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        return sharedPreferences.getString(pref_sign_user_gender,"");
    }

    //CURRENT LOCATION
    public void setLat(Context context,String pref_user_lat,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Coordinates are kept as text; a caller needing a number must parse it, for example
        // Double.parseDouble("12.5"), and handle the "" returned when nothing was saved.
        editor.putString(pref_user_lat, value);
        editor.apply();
    }

    public String getLat(Context context, String pref_user_lat){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        return sharedPreferences.getString(pref_user_lat,"");
    }

    public void setLng(Context context,String pref_user_lng,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(pref_user_lng, value);
        editor.apply();
    }

    public String getLng(Context context, String pref_user_lng){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        return sharedPreferences.getString(pref_user_lng,"");
    }

    // DEVICE TOKEN
    public void setDeviceToken(Context context,String pref_device_token,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(pref_device_token, value);
        // Passing null as the value makes putString remove the key, after which getDeviceToken
        // returns "".
        editor.apply();
    }

    public String getDeviceToken(Context context, String pref_device_token){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Binder", Context.MODE_PRIVATE);
        // Returns "" until setDeviceToken has stored a value under the same key.
        return sharedPreferences.getString(pref_device_token,"");
    }

}
