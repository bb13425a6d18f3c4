/*
 * Performs a blocking HTTP GET with OkHttp and parses the whole response body as one JSON object,
 * so callers need to run it off the main thread.
 */
package com.talvavo.live.Helper;

import android.content.Context;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHelper {

    OkHttpClient client = new OkHttpClient();
    Context mContext;

    public GetHelper(Context context){
        this.mContext = context;
    }

    public JSONObject run(String URL) throws IOException, JSONException {
        Request request = new Request.Builder()
                .url(URL)
                .build();

        // Try-with-resources closes the response once the body is read; a body that is not a JSON
        // object makes the constructor throw JSONException.
        try (Response response = client.newCall(request).execute()) {
            return  new JSONObject(response.body().string());
        }
    }
}
