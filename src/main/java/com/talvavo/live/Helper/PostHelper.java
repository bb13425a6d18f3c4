/*
 * Sends a string as the JSON body of a blocking HTTP POST through OkHttp and returns the response
 * body parsed as a JSON object. The call holds the calling thread until the server answers, so it
 * belongs off the main thread.
 */
package com.talvavo.live.Helper;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PostHelper {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    OkHttpClient client = new OkHttpClient();
    Context mContext;

    public PostHelper(Context mContext) {
        this.mContext = mContext;
    }

    @SuppressLint("NewApi")
    public JSONObject Post(String URL,String Data) throws IOException, JSONException {

        // The payload is sent exactly as given, with no validation, tagged with the UTF-8 JSON
        // media type.
        RequestBody body = RequestBody.create(JSON,Data);
        Request request = new Request.Builder()
                .url(URL)
                .post(body)
                .build();
        // The response is closed when the block exits, even when parsing the body throws.
        try (Response response = client.newCall(request).execute()) {
            return  new JSONObject(response.body().string());
        }
    }
}
