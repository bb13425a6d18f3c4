/*
 * Robolectric tests drive the discovery settings screen, saved locations, Binder Plus, push
 * handling, the GPS tracker on Login, the connection helper and the interest grid cell against the
 * server that Support starts. Tests that need a session store a freshly signed-up person with
 * signIn and seed data through direct HTTP calls. They then build an activity, act on its views
 * and, where saving matters, read the result back from the server with call instead of trusting
 * the screen. DiscoverSettings keeps the picked place in its static fields lat, lng and
 * mylocation, which the tests read directly.
 */
package com.talvavo.live;

import static com.talvavo.live.Support.call;
import static com.talvavo.live.Support.click;
import static com.talvavo.live.Support.device;
import static com.talvavo.live.Support.person;
import static com.talvavo.live.Support.query;
import static com.talvavo.live.Support.signIn;
import static com.talvavo.live.Support.started;
import static com.talvavo.live.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvavo.live.Helper.ConnectionHelper;
import com.talvavo.live.ModelClass.Interest;
import com.talvavo.live.adapters.InterestGridAdapter;
import com.talvavo.live.gcm.GcmMessageHandler;
import com.talvavo.live.navigationdrawer.DiscoverSettings;
import com.talvavo.live.navigationdrawer.GetBinderPlus;
import com.talvavo.live.session.SessionManager;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 16, 17 and 19 to 21: discovery settings, saved locations, Binder Plus, push and helpers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application context, used for sessions, system services and views built
     * outside an activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * GETs the stored preferences with this person's id and token; the server wraps them under
     * "preference", and optJSONObject gives null when that key is absent.
     */
    private static JSONObject preferences(JSONObject person) {
        return call("/userApi/getPreferences" + query(person), null).optJSONObject("preference");
    }

    /**
     * Builds a new DiscoverSettings through create, start and resume, then waits until the
     * distance label shows the expected text, so the screen's loading has finished before the
     * caller reads or changes its views. A person with no saved preferences is expected to show
     * "100".
     */
    private DiscoverSettings settings(String distance) {
        DiscoverSettings settings = Robolectric.buildActivity(DiscoverSettings.class).setup().get();
        TextView label = settings.findViewById(R.id.ds_Tv_SearchDistance);
        waitFor(() -> distance.equals(label.getText().toString()));
        return settings;
    }

    /**
     * Seeds preferences on the server, checks that the screen shows them, then changes distance,
     * men and discovery and checks that Back both opens MainActivity and stores the changes. A
     * second screen must show what was stored, and a third Back is sent with the save address
     * replaced.
     */
    @Test
    public void discoverySettingsLoadAndSaveOnBack() throws Exception {
        JSONObject ann = signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        // The signed-up answer is copied, so the puts go to the copy and ann keeps only the id and
        // token that query needs.
        call("/userApi/preferenceSave", new JSONObject(ann.toString()).put("gender", "female").put("age_limit", "40")
                .put("distance", "30").put("discovery", "1"));
        DiscoverSettings settings = settings("30");
        assertEquals("40", ((TextView) settings.findViewById(R.id.ds_Tv_ShowAge)).getText().toString());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.ds_Switch_Women)).isChecked());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.ds_Switch_Men)).isChecked());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.ds_Switch_Discovery)).isChecked());

        ((DiscreteSeekBar) settings.findViewById(R.id.ds_Seek_SearchDistance)).setProgress(50);
        // The label follows the seek bar at once, before anything is saved.
        assertEquals("50", ((TextView) settings.findViewById(R.id.ds_Tv_SearchDistance)).getText().toString());
        ((SwitchCompat) settings.findViewById(R.id.ds_Switch_Men)).setChecked(true);
        // performClick toggles the switch as a tap does, turning discovery off from the saved "1".
        settings.findViewById(R.id.ds_Switch_Discovery).performClick();
        settings.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(settings));
        JSONObject saved = preferences(ann);
        assertEquals("50", saved.optString("distance"));
        assertEquals("40", saved.optString("age_limit"));
        // With both the women and men switches on, the saved gender is "others", not one of the
        // two.
        assertEquals("others", saved.optString("gender"));
        assertEquals("0", saved.optString("discovery"));

        // A fresh screen must show distance 50, both genders on and discovery off, all taken from
        // what the Back press stored.
        DiscoverSettings again = settings("50");
        assertTrue(((SwitchCompat) again.findViewById(R.id.ds_Switch_Men)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.ds_Switch_Women)).isChecked());
        SwitchCompat discovery = again.findViewById(R.id.ds_Switch_Discovery);
        assertFalse(discovery.isChecked());
        discovery.performClick();
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(again));
        assertEquals("1", preferences(ann).optString("discovery"));

        DiscoverSettings offline = settings("50");
        // SAVE_PREFERENCES is a mutable static, so it is swapped for BASE_URL plus "/down" and
        // restored in finally, letting later tests in the same JVM see the original address. The
        // screen is still expected to finish after sending its save there.
        String save = Constants.SAVE_PREFERENCES;
        Constants.SAVE_PREFERENCES = Constants.BASE_URL + "/down";
        try {
            offline.onBackPressed();
            waitFor(offline::isFinishing);
        } finally {
            Constants.SAVE_PREFERENCES = save;
        }
    }

    /**
     * Checks that at least one gender switch always stays on. Trace: both start on; women off
     * leaves men; men off then forces women back on; women off forces men on.
     */
    @Test
    public void oneGenderStaysOnAndEachSaveSendsTheSwitchesAsTheyAre() {
        JSONObject ann = signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        DiscoverSettings settings = settings("100");
        SwitchCompat men = settings.findViewById(R.id.ds_Switch_Men);
        SwitchCompat women = settings.findViewById(R.id.ds_Switch_Women);
        assertTrue(men.isChecked() && women.isChecked());
        women.setChecked(false);
        men.setChecked(false);
        assertTrue("turning the last gender off turns the other on", women.isChecked());
        women.setChecked(false);
        assertTrue(men.isChecked());

        // Support.click finds Back by its text or content description; with only men on, the saved
        // gender is "male".
        click(settings, "Back");
        assertEquals(MainActivity.class.getName(), started(settings));
        assertEquals("male", preferences(ann).optString("gender"));
        // The same screen object is reused after it has started MainActivity; women on and men off
        // leave only women, saved as "female".
        women.setChecked(true);
        men.setChecked(false);
        click(settings, "Back");
        assertEquals(MainActivity.class.getName(), started(settings));
        assertEquals("female", preferences(ann).optString("gender"));
    }

    /**
     * Covers the saved-locations list: the permission request, picking a row, deleting one with
     * the owner's and another person's credentials, and adding through the place picker, both
     * cancelled and completed.
     */
    @Test
    public void savedLocationsPickDeleteAndAddThroughThePlacePicker() throws Exception {
        JSONObject ann = signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        // Oslo is added before Bergen, and the test relies on the rows and the server's data array
        // keeping that order: index 0 is Oslo, index 1 is Bergen.
        call("/userApi/add_user_location", new JSONObject(ann.toString()).put("city", "Oslo").put("address", "Oslo, Norway")
                .put("latitude", 59.91).put("longitude", 10.75));
        call("/userApi/add_user_location", new JSONObject(ann.toString()).put("city", "Bergen").put("address", "Bergen, Norway")
                .put("latitude", 60.39).put("longitude", 5.32));
        DiscoverSettings settings = settings("100");
        click(settings, "My current location");
        // Tapping My current location must request ACCESS_FINE_LOCATION among the permissions it
        // asks for.
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        RecyclerView list = settings.findViewById(R.id.listoflocations);
        waitFor(() -> list.getChildCount() == 2);

        // Picking a row puts the city into the static mylocation view and its coordinates into lat
        // and lng as strings, "59.91" and "10.75".
        list.getChildAt(0).findViewById(R.id.locationName).performClick();
        assertEquals("Oslo", DiscoverSettings.mylocation.getText().toString());
        assertEquals("59.91", DiscoverSettings.lat);
        assertEquals("10.75", DiscoverSettings.lng);

        // Bergen's id is read from index 1 of the server's list so that the direct delete below
        // can name it.
        String bergen = call("/userApi/get_all_locations" + query(ann), null).optJSONArray("data").optJSONObject(1).optString("id");
        JSONObject bob = person("Bob", "male", "1-1-1990", 0, 0);
        // Bob's id and token must not delete Ann's location; the answer's success flag stays
        // false.
        assertFalse("only its owner deletes a location", call("/userApi/delete_user_location" + query(bob)
                + "&location_id=" + bergen, null).optBoolean("success"));
        // Ann deletes Bergen through row 1's delete view, leaving one location on the screen and
        // on the server.
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, call("/userApi/get_all_locations" + query(ann), null).optJSONArray("data").length());

        click(settings, "Add a new location");
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // The condition is already true, so this only drains the main looper once with idle,
        // letting any work posted by the cancelled result run before the server is asked.
        waitFor(() -> true);
        assertEquals("a cancelled pick changes nothing", 1, call("/userApi/get_all_locations" + query(ann), null).optJSONArray("data").length());

        // The same request intent is answered again, now with RESULT_OK and the picker's name,
        // address and coordinates; the server stores the name as the city.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("name", "Trondheim")
                .putExtra("address", "Trondheim, Norway").putExtra("latitude", 63.43).putExtra("longitude", 10.39));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The new place follows Oslo at index 1, so added locations are expected to be appended.
        assertEquals("Trondheim", call("/userApi/get_all_locations" + query(ann), null).optJSONArray("data").optJSONObject(1).optString("city"));
    }

    @Test
    public void aPickedLocationIsWhereTheCardsComeFrom() throws Exception {
        // The longitude falls in (-120, -20]. Ann, Lou and the saved place Lyon all share it, so
        // only latitude separates them: Ann at -10, Lou at 10.1, Lyon at 10.
        double lng = -20 - Math.random() * 100;
        JSONObject ann = signIn(app, person("Ann", "female", "1-1-1990", -10, lng));
        // Ann's own position also goes into the session, the place the cards would be measured
        // from if no location were picked.
        new SessionManager().setLat(app, "Latitude", "-10");
        new SessionManager().setLng(app, "Longitude", String.valueOf(lng));
        // With the picked place at latitude 10, Lou is 0.1 degrees away, about 11 km, inside the
        // 100 distance; from Ann's own -10 he would be about 20 degrees, over 2000 km, away.
        person("Lou", "male", "1-1-1990", 10.1, lng);
        call("/userApi/add_user_location", new JSONObject(ann.toString()).put("city", "Lyon").put("address", "Lyon, France")
                .put("latitude", 10).put("longitude", lng));
        DiscoverSettings settings = settings("100");
        click(settings, "My current location");
        // Clears whatever the location tap started, so started(settings) below sees only the
        // MainActivity that Back opens.
        shadowOf(settings).clearNextStartedActivities();
        RecyclerView list = settings.findViewById(R.id.listoflocations);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.locationName).performClick();
        settings.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(settings));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup stack = main.findViewById(R.id.swipestack);
        // Exactly one card, Lou, must appear, showing that the search ran from the picked place.
        waitFor(() -> stack.getChildCount() == 1);
        assertEquals("Lou", ((TextView) stack.getChildAt(0).findViewById(R.id.tv_name_swipecard)).getText().toString());
    }

    @Test
    public void myLocationTakesTheDevicesPositionAndFollowsIt() {
        signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        // Gives the device a GPS fix with fine and coarse location granted before the screen is
        // built.
        device(48.85, 2.35);
        DiscoverSettings settings = settings("100");
        click(settings, "My current location");
        // The tap copies the last known GPS fix into the static lat and lng as strings.
        assertEquals("48.85", DiscoverSettings.lat);
        assertEquals("2.35", DiscoverSettings.lng);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The screen itself is registered as a location listener, so it keeps receiving updates
        // after the first fix.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(settings));
    }

    @Test
    public void myLocationWaitsForFineLocationAsksTwiceAtMostAndRunsOnlyWhileShown() {
        signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        device(48.85, 2.35);
        // Support.device grants fine and coarse location; denying fine afterwards leaves only
        // coarse granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<DiscoverSettings> controller = Robolectric.buildActivity(DiscoverSettings.class).setup();
        DiscoverSettings settings = controller.get();
        // lat is static and may still hold a value from an earlier test, so it is captured to show
        // that the tap changes nothing.
        String before = DiscoverSettings.lat;
        click(settings, "My current location");
        assertEquals("no fix is read before the permission", before, DiscoverSettings.lat);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse("coarse location alone starts no GPS", shadowOf(manager).getLocationUpdateListeners().contains(settings));

        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        ShadowActivity.PermissionsRequest first = shadowOf(settings).getLastRequestedPermission();
        // Reports a denial for the first request's code; the screen must ask once more, giving a
        // new request object.
        settings.onRequestPermissionsResult(first.requestCode, fine, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest second = shadowOf(settings).getLastRequestedPermission();
        assertNotSame("a denial is asked about once more", first, second);
        settings.onRequestPermissionsResult(second.requestCode, fine, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame shows that no third request was made after the second denial.
        assertSame("a second denial ends it", second, shadowOf(settings).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
        // Once fine location is granted and reported, the screen starts listening for updates.
        settings.onRequestPermissionsResult(second.requestCode, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(settings));
        // Pausing and stopping must remove the listener, and starting and resuming must add it
        // again.
        controller.pause().stop();
        assertFalse("GPS stops when the screen is left", shadowOf(manager).getLocationUpdateListeners().contains(settings));
        controller.start().resume();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(settings));
    }

    /**
     * The Plus control on MainActivity must start GetBinderPlus, and that screen, built
     * separately, must show its content.
     */
    @Test
    public void binderPlusOpensFromMain() {
        signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "Plus");
        assertEquals(GetBinderPlus.class.getName(), started(main));
        GetBinderPlus plus = Robolectric.buildActivity(GetBinderPlus.class).setup().get();
        assertTrue(plus.findViewById(android.R.id.content).isShown());
    }

    @Test
    public void pushMessageIsReceivedByTheRegisteredHandler() throws Exception {
        // The RECEIVE action is resolved against the manifest, and its first matching service must
        // be GcmMessageHandler.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        assertEquals(GcmMessageHandler.class.getName(),
                app.getPackageManager().queryIntentServices(push, 0).get(0).serviceInfo.name);
        Bundle data = new Bundle();
        data.putString("message", "Cy sent you a message");
        // Starts the handler with the message in its extras, with flags 0 and start id 1, as the
        // system would deliver a push.
        Robolectric.buildService(GcmMessageHandler.class, push.putExtras(data)).create().startCommand(0, 1);
        // The message text must be logged under the tag "MessagePush" and posted as the only
        // notification.
        assertTrue(ShadowLog.getLogsForTag("MessagePush").get(0).msg.contains("Cy sent you a message"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Cy sent you a message", posted.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent opens MainActivity; it is read from the application's
        // shadow because no activity started it.
        posted.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With both GPS and network providers off, Login shows an alert whose positive button opens
     * the location source settings. With GPS on, a new Login stores the fix in the session.
     */
    @Test
    public void gpsTrackerGivesThePositionOrOffersTheSettings() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Login offline = Robolectric.buildActivity(Login.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());

        device(51.5, -0.12);
        Robolectric.buildActivity(Login.class).setup();
        // The session keeps the coordinates as strings: 51.5 and -0.12 become "51.5" and "-0.12".
        assertEquals("51.5", new SessionManager().getLat(app, "Latitude"));
        assertEquals("-0.12", new SessionManager().getLng(app, "Longitude"));
    }

    @Test
    public void connectionHelperAndInterestCells() {
        // Robolectric reports an active network by default, so the helper answers true; with none
        // it answers false and shows a toast.
        assertTrue(new ConnectionHelper(app).isConnectingToInternet());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(new ConnectionHelper(app).isConnectingToInternet());
        assertEquals("Oops ! Connect your Internet", ShadowToast.getTextOfLatestToast());

        Interest music = new Interest();
        music.setName("Music");
        music.setCount(3);
        InterestGridAdapter adapter = new InterestGridAdapter(Arrays.asList(music), app);
        // A bare FrameLayout serves as the parent and 0 as the view type; the bound cell shows the
        // name and count as "Music: 3".
        InterestGridAdapter.MyViewHolder cell = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(cell, 0);
        assertEquals("Music: 3", cell.name_count.getText().toString());
    }
}
