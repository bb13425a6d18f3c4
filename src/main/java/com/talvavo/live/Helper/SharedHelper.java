/*
 * Stores and reads string values in the private shared preferences file named Cache, keeping the
 * last preferences and editor it used in static fields.
 */
package com.talvavo.live.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedHelper
{
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;


    public static void putKey(Context context, String Key, String Value) {
        sharedPreferences = context.getSharedPreferences("Cache", context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(Key, Value);
        // commit writes synchronously, so the value is saved before putKey returns.
        editor.commit();
    }

    public static String getKey(Context contextGetKey, String Key) {
        sharedPreferences = contextGetKey.getSharedPreferences("Cache", contextGetKey.MODE_PRIVATE);
        // A key that was never stored yields an empty string, not null.
        String Value = sharedPreferences.getString(Key,"");
        return Value;
    }
}
