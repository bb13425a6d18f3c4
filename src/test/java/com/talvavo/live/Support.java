package com.talvavo.live;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvavo.live.session.SessionManager;
import com.talvavo.stub.StubServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-in server (started before the app's Constants read its address),
 * waiting on the main looper for Volley and AsyncTask results, and people made through the server.
 */
public final class Support {

    static {
        StubServer.shared();
    }

    private Support() {
    }

    /**
     * Runs the main looper, its clock going on with real time so that frames and delayed tasks run
     * too, until the condition holds, for at most fifteen seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for this long, so that answers already on their way are delivered. */
    public static void pause(long millis) {
        long until = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Waits for the screen to start another and names the class it started. */
    public static String started(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Sends a JSON body to the server, or GETs when body is null, and returns its answer. */
    public static JSONObject call(String path, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a new person up through the server; the answer holds their id and token. */
    public static JSONObject person(String name, String gender, String dob, double latitude, double longitude) {
        try {
            return call("/userApi/signup", new JSONObject().put("username", name).put("gender", gender).put("dob", dob)
                    .put("email", UUID.randomUUID() + "@example.com").put("password", "secret")
                    .put("latitude", latitude).put("longitude", longitude));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps the person's session as Login and SignUp do. */
    public static JSONObject signIn(Context context, JSONObject person) {
        SessionManager sessionManager = new SessionManager();
        sessionManager.setSignUserId(context, "SignUserId", person.optString("id"));
        sessionManager.setSignUserToken(context, "SignUserToken", person.optString("token"));
        context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putBoolean("isLoggedin", true).apply();
        return person;
    }

    /** Clicks the clickable view of the screen that shows this text or is described by it. */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no " + text + " to click");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.isClickable() && (text.contentEquals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the screen as a finger would until slider row i shows whole, and gives its bar. */
    public static SeekBar slider(RecyclerView sliders, int i) {
        View row = sliders.getChildAt(i);
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        assertTrue("slider row " + i + " can be brought on screen", row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight());
        return row.findViewById(R.id.name_slider);
    }

    /** The device at this position, its GPS on and the location permission granted. */
    public static void device(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        android.app.Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static String query(JSONObject person) {
        return "?id=" + person.optString("id") + "&token=" + person.optString("token");
    }
}
