/*
 * Robolectric tests cover StartPage, the launcher screen: signed out it offers Login and SignUp,
 * signed in it forwards to MainActivity and finishes. MainActivity's bottom bar is also measured
 * so that each label fits on one line. Sessions are set with Support.signIn.
 */
package com.talvavo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The launcher intent matters: the last test builds StartPage without it and expects a
     * different outcome for the same stored session.
     */
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void signedOutChoosesLogInOrSignUp() {
        StartPage page = Robolectric.buildActivity(StartPage.class, LAUNCH).setup().get();
        Button login = page.findViewById(R.id.btn_StartLogin);
        login.performClick();
        assertEquals(Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        ((Button) page.findViewById(R.id.btn_StartSignUp)).performClick();
        assertEquals(SignUp.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInGoesOnToMain() {
        Support.signIn(RuntimeEnvironment.getApplication(), Support.person("Ann", "female", "1-1-1990", 0, 0));
        StartPage page = Robolectric.buildActivity(StartPage.class, LAUNCH).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHomeBarShowsEachLabelWholeOnOneLine() {
        Support.signIn(RuntimeEnvironment.getApplication(), Support.person("Ann", "female", "1-1-1990", 0, 0));
        ViewGroup bar = (ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.nav_Cards).getParent();
        assertEquals(6, bar.getChildCount());
        for (int i = 0; i < bar.getChildCount(); i++) {
            Button button = (Button) bar.getChildAt(i);
            assertEquals(1, button.getLayout().getLineCount());
            assertEquals(button.getText().length(), button.getLayout().getLineEnd(0));
        }
    }

    @Test
    public void reachedOnAnExpiredSessionEndsIt() {
        Support.signIn(RuntimeEnvironment.getApplication(), Support.person("Ann", "female", "1-1-1990", 0, 0));
        // Without the launcher intent the page stays open and clears isLoggedin; the default of
        // true in getBoolean makes a missing flag fail the check as well.
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        assertFalse(page.isFinishing());
        assertFalse(page.getSharedPreferences("Prefs", 0).getBoolean("isLoggedin", true));
    }
}
