/*
 * Robolectric tests that drive the account screens against the server reached through
 * Support.call: sign-up, log-in, profile text, discovery answers, session expiry and password
 * change. Each test seeds state through direct API calls or signIn, builds the activity under
 * test, acts on its views, and then checks the next started activity, toasts or field errors, the
 * stored session and the server's own view of the profile. Replies arrive asynchronously, so
 * waitFor polls a condition before results are read.
 */
package com.talvavo.live;

import static com.talvavo.live.Support.call;
import static com.talvavo.live.Support.click;
import static com.talvavo.live.Support.device;
import static com.talvavo.live.Support.person;
import static com.talvavo.live.Support.query;
import static com.talvavo.live.Support.signIn;
import static com.talvavo.live.Support.slider;
import static com.talvavo.live.Support.started;
import static com.talvavo.live.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvavo.live.Helper.SharedHelper;
import com.talvavo.live.appsettings.ChangePassword;
import com.talvavo.live.fragments.ProfileMatch;
import com.talvavo.live.profile.CreateProfile;
import com.talvavo.live.profile.CreateProfileDiscoveryQuestionaries;
import com.talvavo.live.profile.Profile;
import com.talvavo.live.profile.ProfileCustom;
import com.talvavo.live.profile.ProfileEdit;
import com.talvavo.live.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/** Jobs 2 to 5, 13 to 15 and 18: the account, the profile and its answers. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Robolectric's application context, where the activities write their Prefs, so session values
     * can be read back here.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * SessionManager takes the context and key name on every read, so one instance serves every
     * test.
     */
    private final SessionManager session = new SessionManager();

    /**
     * Sets the text directly, without key events or focus changes.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signUpPicksAnAdultDateAndGoesOnToCreateProfile() throws Exception {
        // Built with ACTION_MAIN so StartPage takes its launcher path instead of ending a session;
        // with nothing stored it stays and asks for location.
        StartPage start = Robolectric.buildActivity(StartPage.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue("a fresh install is asked for the location", Arrays.asList(shadowOf(start).getLastRequestedPermission()
                .requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Clears anything already started, so started() next reports only what Sign up opens.
        shadowOf(start).clearNextStartedActivities();
        // The device position is set before Sign up, which reads it for the new account's
        // location.
        device(52.52, 13.405);
        click(start, "Sign up");
        assertEquals(SignUp.class.getName(), started(start));
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        type(signUp, R.id.tv_Name_SignUp, "Ann");
        // A random address keeps each run from meeting accounts left by earlier runs.
        String email = UUID.randomUUID() + "@example.com";
        type(signUp, R.id.tv_Email_SignUp, email);
        type(signUp, R.id.tv_Password_SignUp, "secret");
        ((RadioButton) signUp.findViewById(R.id.rb_Female_SignUp)).setChecked(true);

        signUp.findViewById(R.id.tv_DateSignUp).performClick();
        waitFor(() -> signUp.getFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerDialog dialog = (DatePickerDialog) ((android.app.DialogFragment) signUp.getFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // The picker's latest allowed date must be within a minute (60000 ms) of today minus 18
        // years.
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        assertTrue(Math.abs(dialog.getDatePicker().getMaxDate() - adult.getTimeInMillis()) < 60000);
        // Months are zero-based here: 4 is May, shown as 12-5-1990 in day-month-year order.
        dialog.updateDate(1990, 4, 12);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("12-5-1990", ((TextView) signUp.findViewById(R.id.tv_DateSignUp)).getText().toString());

        ((CheckBox) signUp.findViewById(R.id.cb_check_SignUp)).setChecked(true);
        click(signUp, "Sign up");
        // A successful sign-up opens CreateProfile, stores the login flag, the email and a push
        // token, and the server already knows the name.
        assertEquals(CreateProfile.class.getName(), started(signUp));
        assertTrue(signUp.getSharedPreferences("Prefs", 0).getBoolean("isLoggedin", false));
        assertEquals(email, session.getSignEmail(app, "SignEmail"));
        assertFalse(SharedHelper.getKey(app, "device_token").isEmpty());
        JSONObject profile = call("/userApi/profile?id=" + session.getSignUserId(app, "SignUserId")
                + "&token=" + session.getSignUserToken(app, "SignUserToken"), null);
        assertEquals("Ann", profile.optJSONObject("user").optString("username"));
        // A second person at 52.39, 13.06 is fetched for the new account's id, and the server's
        // distance from the position set above must come out as 27.
        JSONObject potsdam = person("Nia", "female", "1-1-1990", 52.39, 13.06);
        assertEquals(27, call("/single", new JSONObject(potsdam.toString()).put("suggestion_id", session.getSignUserId(app, "SignUserId")))
                .optJSONObject("user_data").optInt("distance"));
    }

    /**
     * Each click fixes one more field, so the asserts trace the order SignUp validates in: all
     * empty, name, email format, empty email, date of birth, then terms.
     */
    @Test
    public void signUpChecksEachField() {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        click(signUp, "Sign up");
        assertEquals("All Fields Are Mandatory !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        type(signUp, R.id.tv_Email_SignUp, "ann.example.com");
        click(signUp, "Sign up");
        assertEquals("Enter The Required Field !", ((EditText) signUp.findViewById(R.id.tv_Name_SignUp)).getError());

        type(signUp, R.id.tv_Name_SignUp, "Ann");
        click(signUp, "Sign up");
        assertEquals("Enter a valid Email", ((EditText) signUp.findViewById(R.id.tv_Email_SignUp)).getError());

        type(signUp, R.id.tv_Email_SignUp, "");
        click(signUp, "Sign up");
        assertEquals("Enter The Required Field !", ((EditText) signUp.findViewById(R.id.tv_Email_SignUp)).getError());

        type(signUp, R.id.tv_Email_SignUp, "ann@example.com");
        type(signUp, R.id.tv_Password_SignUp, "secret");
        click(signUp, "Sign up");
        assertEquals("Please select your DOB", ShadowToast.getTextOfLatestToast());

        // onDateSet is called directly with 1 January 1990 (month 0), skipping the dialog.
        signUp.onDateSet(null, 1990, 0, 1);
        click(signUp, "Sign up");
        assertEquals("Please accept the terms and conditions to continue", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void signUpWithATakenEmailShowsTheServersMessage() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        // The address is registered through the API first, so the form's sign-up meets an email
        // that is already taken.
        call("/userApi/signup", new JSONObject().put("username", "Bea").put("email", email).put("password", "secret")
                .put("dob", "1-1-1990"));
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        type(signUp, R.id.tv_Name_SignUp, "Ann");
        type(signUp, R.id.tv_Email_SignUp, email);
        type(signUp, R.id.tv_Password_SignUp, "secret");
        signUp.onDateSet(null, 1990, 0, 1);
        ((CheckBox) signUp.findViewById(R.id.cb_check_SignUp)).setChecked(true);
        click(signUp, "Sign up");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // Only the word mail is checked, not the server's full message.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("mail"));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createProfileThenAnswersReachMain() throws Exception {
        // signIn creates the person on the server and stores the session, so the screens start as
        // a logged-in user.
        JSONObject ann = signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        CreateProfile create = Robolectric.buildActivity(CreateProfile.class).setup().get();
        type(create, R.id.et_About, "Hiking and tea");
        type(create, R.id.et_Work, "Baker");
        click(create, "Save");
        assertEquals(CreateProfileDiscoveryQuestionaries.class.getName(), started(create));

        CreateProfileDiscoveryQuestionaries questions = Robolectric.buildActivity(CreateProfileDiscoveryQuestionaries.class).setup().get();
        Spinner industry = questions.findViewById(R.id.cpdq_IndustrySpinner);
        Spinner experience = questions.findViewById(R.id.cpdq_ExpInYearSpinner);
        RecyclerView sliders = questions.findViewById(R.id.interest_list);
        // Spinners and sliders fill from a network reply; the test waits for 4 experience options
        // and 4 slider rows before touching them.
        waitFor(() -> experience.getCount() == 4 && sliders.getChildCount() == 4);
        industry.setSelection(3);
        experience.setSelection(1);
        slider(sliders, 3).setProgress(6);
        click(questions, "Start");
        assertEquals(MainActivity.class.getName(), started(questions));

        JSONObject profile = call("/userApi/profile" + query(ann), null);
        assertEquals("Hiking and tea", profile.optJSONObject("user").optString("description"));
        assertEquals("Baker", profile.optJSONObject("user").optString("work"));
        JSONObject asked = call("/userApi/getQuestions" + query(ann), null);
        // Saved answers are compared with the option texts the server offered, position 3 of the
        // first question and position 1 of the fourth, so spinner positions must follow option
        // order.
        JSONArray dropdown = profile.optJSONArray("dropdown");
        assertEquals(4, dropdown.length());
        assertEquals(asked.optJSONArray("dropdown").optJSONObject(0).optJSONArray("option").optJSONObject(3).optString("option_name"),
                dropdown.optJSONObject(0).optString("option"));
        assertEquals(asked.optJSONArray("dropdown").optJSONObject(3).optJSONArray("option").optJSONObject(1).optString("option_name"),
                dropdown.optJSONObject(3).optString("option"));
        // The fourth slider, set to 6 above, comes back as the text "6".
        assertEquals("6", profile.optJSONArray("slider").optJSONObject(3).optString("silder_value"));
    }

    @Test
    public void logInGoesOnToMain() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        // The account is created through the API, so only the log-in form is under test.
        call("/userApi/signup", new JSONObject().put("username", "Cara").put("email", email).put("password", "secret")
                .put("gender", "female").put("dob", "3-4-1992"));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.et_Email, email);
        type(login, R.id.et_Password, "secret");
        click(login, "Log in");
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals("Cara", session.getSignUserName(app, "SignUsername"));
        assertTrue(login.getSharedPreferences("Prefs", 0).getBoolean("isLoggedin", false));
        // The stored id and token must be accepted by the profile endpoint, showing they came from
        // the server.
        assertTrue("the saved session is the server's", call("/userApi/profile?id=" + session.getSignUserId(app, "SignUserId")
                + "&token=" + session.getSignUserToken(app, "SignUserToken"), null).optBoolean("success"));
    }

    @Test
    public void logInChecksFieldsAndShowsAWrongPassword() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        call("/userApi/signup", new JSONObject().put("username", "Cara").put("email", email).put("password", "secret")
                .put("gender", "female").put("dob", "3-4-1992"));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // An empty form gives a dialog, then a missing email and a missing password each get their
        // own field error.
        click(login, "Log in");
        assertEquals("All Fields Are Mandatory !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        type(login, R.id.et_Password, "wrong");
        click(login, "Log in");
        assertEquals("Enter the Required Field", ((EditText) login.findViewById(R.id.et_Email)).getError());
        type(login, R.id.et_Email, email);
        type(login, R.id.et_Password, "");
        click(login, "Log in");
        assertEquals("Enter The Requires Field", ((EditText) login.findViewById(R.id.et_Password)).getError());

        // A wrong password must give a non-empty toast, no new screen and no login flag.
        type(login, R.id.et_Password, "wrong");
        click(login, "Log in");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.getSharedPreferences("Prefs", 0).getBoolean("isLoggedin", false));
    }

    @Test
    public void aLogInElsewhereEndsTheSessionAndScreensGoBackToStart() throws Exception {
        JSONObject ann = person("Ann", "female", "1-1-1990", 0, 0);
        signIn(app, ann);
        // Logging in again through the API gives the account a new token, leaving the one this
        // device stored stale.
        assertTrue("another phone logs in", call("/userApi/login", new JSONObject().put("email", ann.optString("email"))
                .put("password", "secret")).optBoolean("success"));
        // Each of these screens checks the session on start and must open StartPage and finish.
        for (Class<? extends Activity> screen : java.util.List.of(Profile.class, ProfileCustom.class, CreateProfileDiscoveryQuestionaries.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(StartPage.class.getName(), started(activity));
            assertTrue(activity.isFinishing());
        }
        // The same stale session is also written under the userid, id and token keys before the
        // fragment is shown.
        app.getSharedPreferences("Prefs", 0).edit().putString("userid", ann.optString("id"))
                .putString("id", ann.optString("id")).putString("token", ann.optString("token")).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its session check has run by the next
        // line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new ProfileMatch()).commitNow();
        assertEquals(StartPage.class.getName(), started(main));
    }

    @Test
    public void myProfileShowsWhatIsFilledAndHidesTheRest() throws Exception {
        JSONObject ann = signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        // Work and school are posted empty, so the screen has sections to hide.
        call("/userApi/updateProfile", new JSONObject(ann.toString()).put("description", "Hiking and tea").put("work", "").put("school", ""));
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        TextView name = profile.findViewById(R.id.tv_Profile_Name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Ann", name.getText().toString());
        // Age is expected in whole years between 1 January 1990 and today.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears()),
                ((TextView) profile.findViewById(R.id.tv_Profile_Age)).getText().toString());
        assertEquals("Hiking and tea", ((TextView) profile.findViewById(R.id.tv_Profile_About)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.about).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tv_Profile_Designation).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.school).getVisibility());
        // With no answers saved, the answer list shows a single placeholder line.
        assertEquals("Oops! Not yet filled.", ((TextView) ((LinearLayout) profile.findViewById(R.id.dropDownAnswers)).getChildAt(0)).getText().toString());
        // The photo pager holds exactly one page for this account.
        assertEquals(1, ((android.support.v4.view.ViewPager) profile.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void editProfileSavesAndProfileShowsIt() {
        signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // Edit opens ProfileEdit rather than CreateProfile, so saving returns to Profile.
        click(profile, "Edit");
        assertEquals(ProfileEdit.class.getName(), started(profile));

        ProfileEdit edit = Robolectric.buildActivity(ProfileEdit.class).setup().get();
        type(edit, R.id.et_Work, "Pilot");
        type(edit, R.id.et_School, "Town College");
        click(edit, "Save");
        // Saving reopens Profile and finishes the form; a new Profile then fetches and shows the
        // new work and school.
        assertEquals(Profile.class.getName(), started(edit));
        assertTrue(edit.isFinishing());
        Profile shown = Robolectric.buildActivity(Profile.class).setup().get();
        TextView work = shown.findViewById(R.id.tv_Profile_Designation);
        waitFor(() -> work.getText().length() > 0);
        assertEquals("Pilot", work.getText().toString());
        assertEquals("Town College", ((TextView) shown.findViewById(R.id.tv_Profile_school)).getText().toString());
        // About was never filled for this account, so its section stays hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.about).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editAnswersKeepsWhatWasNotChangedAndShowsProfile() throws Exception {
        JSONObject ann = signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        // Answers are seeded through the API as option ids; the screen must show them as the
        // selected texts.
        call("/userApi/answer", new JSONObject(ann.toString()).put("industry", "4").put("qualification", "5")
                .put("income", "10").put("experience", "30").put("music", "2"));
        ProfileCustom custom = Robolectric.buildActivity(ProfileCustom.class).setup().get();
        Spinner income = custom.findViewById(R.id.Pc_MonthlyIncomeSpinner);
        RecyclerView sliders = custom.findViewById(R.id.interest_list);
        waitFor(() -> income.getCount() == 4 && sliders.getChildCount() == 4);
        // The seeded income answer must already be the spinner's selection before anything
        // changes.
        assertEquals("1,000 - 3,000", income.getSelectedItem());
        income.setSelection(3);
        slider(sliders, 3).setProgress(9);
        click(custom, "Save");
        assertEquals(Profile.class.getName(), started(custom));

        JSONObject profile = call("/userApi/profile" + query(ann), null);
        JSONArray dropdown = profile.optJSONArray("dropdown");
        // Only income changed, to position 3, which is the third text; the other three must still
        // be the seeded answers.
        String[] kept = {"Healthcare", "Doctorate", "Over 6,000", "Over 10 years"};
        for (int i = 0; i < kept.length; i++) {
            assertEquals(kept[i], dropdown.optJSONObject(i).optString("option"));
        }
        assertEquals("9", profile.optJSONArray("slider").optJSONObject(3).optString("silder_value"));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        // The signup reply itself is passed to signIn, so the stored session belongs to this
        // account.
        JSONObject ann = signIn(app, call("/userApi/signup", new JSONObject().put("username", "Ann").put("email", email)
                .put("password", "secret").put("gender", "female").put("dob", "1-1-1990")));
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // A wrong old password must be refused by the server, leaving the screen open.
        type(change, R.id.change_Et_OldPass, "wrong");
        type(change, R.id.change_Et_NewPass, "better");
        type(change, R.id.change_Et_ConfirmPass, "better");
        click(change, "Change password");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("The old password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertFalse("a refused change stays on the screen", change.isFinishing());
        type(change, R.id.change_Et_OldPass, "secret");
        click(change, "Change password");
        waitFor(change::isFinishing);
        // After the change the old password fails and the new one works, and the stored session
        // still names the same user.
        assertFalse(call("/userApi/login", new JSONObject().put("email", email).put("password", "secret")).optBoolean("success"));
        assertTrue(call("/userApi/login", new JSONObject().put("email", email).put("password", "better")).optBoolean("success"));
        assertEquals(ann.optString("id"), session.getSignUserId(app, "SignUserId"));
    }
}
