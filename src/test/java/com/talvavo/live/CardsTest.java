/*
 * Robolectric tests of the cards screen in MainActivity, with each person created and each server
 * answer checked through Support.call. Before each test, `ann()` signs Ann in at a random place
 * and saves her search preferences. Tests then add people 0.1 degree north with `near`, record
 * their likes with `likes`, and read what the server still proposes with `search` and `sees`.
 * `cards()` builds the activity and stores it in `main`, which `current()`, the button lookups and
 * the dialog checks all read, so it must run first. `touch`, `drag` and `banner` send MotionEvents
 * to the stack and read which overlay the top card shows.
 */
package com.talvavo.live;

import static com.talvavo.live.Support.call;
import static com.talvavo.live.Support.click;
import static com.talvavo.live.Support.pause;
import static com.talvavo.live.Support.person;
import static com.talvavo.live.Support.signIn;
import static com.talvavo.live.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvavo.live.chat.Chat;
import com.talvavo.live.fragments.BinderFrag;
import com.talvavo.live.fragments.ProfileMatch;
import com.talvavo.live.session.SessionManager;
import com.talvavo.live.swipeLayout.BinderSwipeStack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Random;

/** Jobs 6 to 10: cards of people nearby, swipes and matches, a card's profile and the report. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * Application context that signIn and SessionManager write Ann's session into, so the built
     * activity acts as Ann.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Ann's random position; every `near` person sits at lat + 0.1, which is about 11 km north,
     * since a degree of latitude is about 111 km.
     */
    private double lat, lng;
    /**
     * Ann's sign-in answer, copied through toString() into each request that should carry her
     * identity, so the stored object is never changed.
     */
    private JSONObject ann;
    /**
     * Set by `cards()`; null until a test builds the activity.
     */
    private MainActivity main;

    /** Ann, alone in a place of her own, sees only the people made 11 km from her, within her 20 km. */
    @Before
    public void ann() throws Exception {
        // A fresh position each run keeps people from earlier runs out of Ann's 20 km; for
        // example, nextDouble() of 0.5 gives latitude 45 and longitude 50.
        Random random = new Random();
        lat = 20 + random.nextDouble() * 50;
        lng = random.nextDouble() * 100;
        ann = signIn(app, person("Ann", "female", "1-1-1990", lat, lng));
        // The app searches from the session's coordinates, so they must match the position Ann
        // signed up with.
        new SessionManager().setLat(app, "Latitude", String.valueOf(lat));
        new SessionManager().setLng(app, "Longitude", String.valueOf(lng));
        // Saves a 20 km radius, age limit 60 and gender "others"; the 11 km offset of `near` stays
        // inside that radius.
        call("/userApi/preferenceSave", new JSONObject(ann.toString()).put("gender", "others").put("age_limit", "60").put("distance", "20"));
    }

    /**
     * Uses the signup API rather than signIn so Ann's session stays active; the random long keeps
     * each email unique across runs, and the returned JSON carries the "id" other helpers read.
     */
    private JSONObject near(String name, String gender, String dob) throws Exception {
        return call("/userApi/signup", new JSONObject().put("username", name).put("gender", gender).put("dob", dob)
                .put("email", name + new Random().nextLong() + "@example.com").put("password", "secret")
                .put("picture", Constants.BASE_URL + "/img/" + name + ".png").put("latitude", lat + 0.1).put("longitude", lng));
    }

    /**
     * Records who's swipe on whom; in these tests status "1" and "3" from the other side both lead
     * to a match dialog when Ann likes back.
     */
    private void likes(JSONObject who, JSONObject whom, String status) throws Exception {
        call("/userApi/like", new JSONObject(who.toString()).put("suggestion_id", whom.optString("id")).put("status", status));
    }

    /**
     * The server's current proposals for `who`; its length drops as Ann swipes, which tests poll
     * for.
     */
    private static JSONArray search(JSONObject who) {
        return call("/search", who).optJSONArray("user_data");
    }

    /**
     * Matches the serialized array text; the trailing comma stops id 12 from matching
     * "user_id":123, but it also needs another key to follow user_id in each object.
     */
    private static boolean sees(JSONObject who, JSONObject whom) {
        return search(who).toString().contains("\"user_id\":" + whom.optString("id") + ",");
    }

    /**
     * Runs the full create–start–resume lifecycle, so cards load as they would on launch.
     */
    private BinderSwipeStack cards() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main.findViewById(R.id.swipestack);
    }

    /**
     * The top card is the last child, drawn over the others.
     */
    private static String topName(BinderSwipeStack stack) {
        View top = stack.getChildAt(stack.getChildCount() - 1);
        return ((TextView) top.findViewById(R.id.tv_name_swipecard)).getText().toString();
    }

    /**
     * Returns 0 for like, 1 for nope, 2 for super like and -1 when no banner shows, checking in
     * that order.
     */
    private static int banner(BinderSwipeStack stack) {
        View top = stack.getChildAt(stack.getChildCount() - 1);
        int[] banners = {R.id.likebanner, R.id.nopebanner, R.id.superlikebanner};
        for (int i = 0; i < banners.length; i++) {
            if (top.findViewById(banners[i]).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Down time and event time are equal; recycle() hands the event back to the MotionEvent pool
     * once dispatched.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags from the middle of the stack by dx, dy; asserts the banner shown on the way. */
    private static void drag(BinderSwipeStack stack, float dx, float dy, int bannerShown) {
        // Starts at the stack's centre and moves in two steps, so the stack sees a drag in
        // progress before the finger lands.
        float x = stack.getWidth() / 2f, y = stack.getHeight() / 2f;
        touch(stack, MotionEvent.ACTION_DOWN, x, y);
        touch(stack, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(stack, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        // Checked before ACTION_UP because releasing the card ends the drag.
        assertEquals(bannerShown, banner(stack));
        touch(stack, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /**
     * Robolectric's shadow reports the resource id a drawable came from, which tells enabled and
     * disabled icons apart.
     */
    private static int drawable(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cardsShowPeopleNearbyWithTheButtonsOn() throws Exception {
        near("Bob", "male", "1-1-1991");
        near("Cy", "male", "1-1-1992");
        near("Dan", "male", "1-1-1993");
        // Four sign-ups but three cards expected: Eve, the only female, is left out under Ann's
        // saved preferences.
        near("Eve", "female", "1-1-1994");
        BinderSwipeStack stack = cards();
        TextView state = main.findViewById(R.id.noonenew);
        // Cards arrive asynchronously, so the test polls; Bob signed up first and is expected on
        // top.
        waitFor(() -> stack.getChildCount() == 3);
        assertEquals("Bob", topName(stack));
        // The empty-state text hides while cards are present, and all three action buttons show
        // their enabled icons.
        assertEquals(View.INVISIBLE, state.getVisibility());
        assertEquals(R.drawable.like, drawable(main.getWindow().getDecorView(), R.id.iv_like));
        assertEquals(R.drawable.dislike, drawable(main.getWindow().getDecorView(), R.id.iv_dislike));
        assertEquals(R.drawable.superlike, drawable(main.getWindow().getDecorView(), R.id.iv_super));
    }

    @Test
    public void someoneNotShownOnBinderIsLeftOut() throws Exception {
        near("Bob", "male", "1-1-1991");
        JSONObject hal = near("Hal", "male", "1-1-1992");
        // Discovery "0" hides Hal from others; `sees` confirms the server leaves him out too, not
        // just the screen.
        call("/userApi/preferenceSave", new JSONObject(hal.toString()).put("discovery", "0"));
        BinderSwipeStack stack = cards();
        waitFor(() -> stack.getChildCount() == 1);
        assertEquals("Bob", topName(stack));
        assertFalse(sees(ann, hal));
    }

    @Test
    public void withoutSavedPreferencesTheDefaultsApply() throws Exception {
        // Gus has no saved preferences; negating Ann's latitude puts him far from Ann and her
        // people, and longitude is shared, so the session's longitude needs no change.
        JSONObject gus = signIn(app, person("Gus", "male", "1-1-1990", -lat, lng));
        new SessionManager().setLat(app, "Latitude", String.valueOf(-lat));
        // Far is 2 degrees (about 222 km) away and Nea 0.5 degree (about 55 km), so only Nea falls
        // inside the 100 km default read back below.
        person("Far", "female", "1-1-1990", 2 - lat, lng);
        person("Nea", "female", "1-1-1990", 0.5 - lat, lng);
        BinderSwipeStack stack = cards();
        waitFor(() -> stack.getChildCount() == 1);
        assertEquals("Nea", topName(stack));
        assertEquals("100", call("/userApi/getPreferences" + Support.query(gus), null).optJSONObject("preference").optString("distance"));
    }

    @Test
    public void noOneAroundShowsTheEmptyState() {
        BinderSwipeStack stack = cards();
        TextView state = main.findViewById(R.id.noonenew);
        // With no one around, the stack stays empty, Ann's own picture shows instead and the like
        // icon switches to its disabled drawable.
        waitFor(() -> state.getText().toString().contains("no one new"));
        assertEquals(0, stack.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.profileImage).getVisibility());
        assertEquals(R.drawable.like_icon_disabled, drawable(main.getWindow().getDecorView(), R.id.iv_like));
        ImageView own = main.findViewById(R.id.profileImage);
        // Ann's own picture loads after the text appears, so it is polled separately.
        waitFor(() -> own.getDrawable() != null);
    }

    @Test
    public void buttonsSwipeAndOnlyAMutualLikeOpensTheMatchDialog() throws Exception {
        near("Bob", "male", "1-1-1991");
        JSONObject cy = near("Cy", "male", "1-1-1992");
        near("Dan", "male", "1-1-1993");
        // Only Cy has liked Ann, so of the three cards only Cy's swipe may open the match dialog.
        likes(cy, ann, "1");
        BinderSwipeStack stack = cards();
        waitFor(() -> stack.getChildCount() == 3);

        // The swipe moves the top card to Cy at once; the server catches up later, leaving two
        // proposals.
        main.findViewById(R.id.iv_like).performClick();
        assertEquals("Cy", topName(stack));
        waitFor(() -> search(ann).length() == 2);
        waitFor(() -> true);
        assertNull("Bob had not liked Ann: no match", ShadowAlertDialog.getLatestAlertDialog());

        // Cy had liked Ann, so her super like on his card completes the match and the dialog names
        // him.
        main.findViewById(R.id.iv_super).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You and Cy have liked each other",
                ((TextView) dialog.findViewById(R.id.tv_LikeMatch_subtitle)).getText().toString());
        // Send opens Chat with Cy's id and name and closes the dialog.
        dialog.findViewById(R.id.iv_LikeMatch_Send).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(cy.optString("id"), chat.getStringExtra("userid"));
        assertEquals("Cy", chat.getStringExtra("name"));
        assertFalse(dialog.isShowing());

        // Disliking the last card empties the stack, shows the quoted empty text and disables the
        // super like icon.
        main.findViewById(R.id.iv_dislike).performClick();
        assertEquals(0, stack.getChildCount());
        assertEquals("\"There is no one new around you\"", ((TextView) main.findViewById(R.id.noonenew)).getText().toString());
        assertEquals(R.drawable.super_like_icon_disabled, drawable(main.getWindow().getDecorView(), R.id.iv_super));
        waitFor(() -> search(ann).length() == 0);
    }

    @Test
    public void draggingTheTopCardSwipesItPastTheThresholdOnly() throws Exception {
        JSONObject bob = near("Bob", "male", "1-1-1991");
        JSONObject cy = near("Cy", "male", "1-1-1992");
        near("Dan", "male", "1-1-1993");
        // Bob's "3" means Ann's upward drag on his card completes a match.
        likes(bob, ann, "3");
        BinderSwipeStack stack = cards();
        waitFor(() -> stack.getChildCount() == 3);
        float width = stack.getWidth(), height = stack.getHeight();

        // A fifth of the width shows the nope banner mid-drag but is short of the threshold, so
        // Bob's card springs back to translation 0 (child 2 is the top of three) and the banner
        // hides.
        drag(stack, -width / 5, 0, 1);
        assertEquals("short of the threshold the card goes back", "Bob", topName(stack));
        assertEquals(-1, banner(stack));
        assertEquals(0f, stack.getChildAt(2).getTranslationX(), 0);

        // Half the height upward shows the super like banner and swipes Bob away.
        drag(stack, 0, -height / 2, 2);
        assertEquals("Cy", topName(stack));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You and Bob have liked each other",
                ((TextView) dialog.findViewById(R.id.tv_LikeMatch_subtitle)).getText().toString());
        // Back closes the match dialog without starting any activity, unlike Send.
        dialog.findViewById(R.id.iv_LikeMatch_Back).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Half the width right shows the like banner and swipes Cy; half left then swipes Dan, the
        // last card.
        drag(stack, width / 2, 0, 0);
        assertEquals("Dan", topName(stack));
        drag(stack, -width / 2, 0, 1);
        assertEquals(0, stack.getChildCount());
        waitFor(() -> search(ann).length() == 0);
        // Ann's swipe alone does not take her out of Cy's proposals.
        assertTrue("Cy has not swiped Ann yet", sees(cy, ann));
    }

    @Test
    public void reloadStartsAgainWithThePeopleNotYetSwiped() throws Exception {
        near("Bob", "male", "1-1-1991");
        near("Cy", "male", "1-1-1992");
        BinderSwipeStack stack = cards();
        waitFor(() -> stack.getChildCount() == 2);
        // Bob is disliked first, so the reload must not bring him back.
        main.findViewById(R.id.iv_dislike).performClick();
        assertEquals("Cy", topName(stack));
        // Dan signs up after the first load; the reload shows him alongside Cy, with Cy still on
        // top.
        near("Dan", "male", "1-1-1993");
        main.findViewById(R.id.iv_redo).performClick();
        assertEquals("the cards go at once, before a swipe can reach the emptied list", 0, stack.getChildCount());
        waitFor(() -> stack.getChildCount() == 2);
        assertEquals("Cy", topName(stack));
    }

    @Test
    public void tappingTheTopCardShowsThatPersonThenThePagerGoesBack() throws Exception {
        JSONObject bob = near("Bob", "male", "1-1-1991");
        // Gives Bob an about text and a job so the profile page has something beyond his name to
        // check.
        call("/userApi/updateProfile", new JSONObject(bob.toString()).put("description", "Sailing").put("work", "Chef"));
        BinderSwipeStack stack = cards();
        waitFor(() -> stack.getChildCount() == 1);
        // A down and up at the same point, with no movement, counts as a tap rather than a drag.
        touch(stack, MotionEvent.ACTION_DOWN, 50, 50);
        touch(stack, MotionEvent.ACTION_UP, 50, 50);
        waitFor(() -> current() instanceof ProfileMatch);
        View page = current().getView();
        TextView name = page.findViewById(R.id.tv_Profile_Name);
        // The profile fills in after the page shows, so the name is polled before the other fields
        // are read.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Bob", name.getText().toString());
        assertEquals("Sailing", ((TextView) page.findViewById(R.id.tv_Profile_About)).getText().toString());
        assertEquals("Chef", ((TextView) page.findViewById(R.id.tv_Profile_Designation)).getText().toString());
        // 0.1 degree of latitude comes to about 11 km, the distance the profile is expected to
        // show.
        assertEquals("11 kms away", ((TextView) page.findViewById(R.id.tv_distance)).getText().toString());
        // Bob answered nothing, so the answers list holds the placeholder text as its first child.
        assertEquals("Oops! Not yet filled.", ((TextView) ((LinearLayout) page.findViewById(R.id.dropDownAnswers)).getChildAt(0)).getText().toString());

        ViewPager pager = page.findViewById(R.id.pager);
        waitFor(() -> pager.getChildCount() == 1);
        // Tapping the single picture returns to the cards fragment.
        pager.getChildAt(0).performClick();
        waitFor(() -> current() instanceof BinderFrag);
        main.onBackPressed();
        assertTrue("Back leaves home rather than laying the old cards screen on top", main.isFinishing());
    }

    /**
     * Whatever fragment currently fills the main content container.
     */
    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    @Test
    public void reportBlocksThatPersonBothWays() throws Exception {
        JSONObject bob = near("Bob", "male", "1-1-1991");
        BinderSwipeStack stack = cards();
        waitFor(() -> stack.getChildCount() == 1);
        touch(stack, MotionEvent.ACTION_DOWN, 50, 50);
        touch(stack, MotionEvent.ACTION_UP, 50, 50);
        waitFor(() -> current() instanceof ProfileMatch);
        // The report button asks for confirmation; the positive button sends the report and goes
        // back to the cards.
        current().getView().findViewById(R.id.iv_ProfileMatch).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> current() instanceof BinderFrag);
        // After a report, neither side is proposed to the other.
        assertFalse(sees(ann, bob));
        assertFalse(sees(bob, ann));
    }

    @Test
    public void answersThatComeAfterTheScreenIsLeftAreLetGo() throws Exception {
        JSONObject bob = near("Bob", "male", "1-1-1991");
        JSONObject cy = near("Cy", "male", "1-1-1992");
        // Bob has liked Ann, so her like would normally open a match dialog.
        likes(bob, ann, "1");
        BinderSwipeStack stack = cards();
        waitFor(() -> stack.getChildCount() == 2);
        main.findViewById(R.id.iv_like).performClick();
        // Leaving for the chats right after the like, with pending transactions forced through,
        // lets the like's answer arrive only after the cards screen is gone.
        main.showChats(null);
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> search(ann).length() == 1);
        // Gives any late answer time to reach the app; no dialog may open for it.
        pause(500);
        assertNull("no match dialog once the cards are left", ShadowAlertDialog.getLatestAlertDialog());

        click(main, "Cards");
        BinderSwipeStack again = main.findViewById(R.id.swipestack);
        waitFor(() -> again.getChildCount() == 1);
        touch(again, MotionEvent.ACTION_DOWN, 50, 50);
        touch(again, MotionEvent.ACTION_UP, 50, 50);
        waitFor(() -> current() instanceof ProfileMatch);
        TextView name = current().getView().findViewById(R.id.tv_Profile_Name);
        waitFor(() -> name.getText().length() > 0);
        // Reports Cy and presses back straight away, so the report's answer also lands after
        // leaving the profile.
        current().getView().findViewById(R.id.iv_ProfileMatch).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.onBackPressed();
        waitFor(() -> !sees(ann, cy));
        // Once the server has hidden Cy, the late answer must leave the cards fragment in place.
        pause(500);
        assertTrue(current() instanceof BinderFrag);
    }
}
