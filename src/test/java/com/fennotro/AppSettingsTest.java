/*
 * Robolectric tests of the settings screens against the local server. They toggle AppSettings'
 * switches and check the toast, the saved preference and the effect on later login and PIN
 * screens. They also walk a language change through SelectLanguage and through the first-run
 * ChooseLanguage, reading the saved code from language_pref. LoginSteps supplies login, open,
 * toastShows and next, which names the activity expected to start and gives back its intent.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.login;
import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static com.fennotro.LoginSteps.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.settings.AppSettings;
import com.fennotro.settings.SelectLanguage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app settings: four switches the login and payment steps read, and the app language. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Before
    public void start() {
        // Each test starts the server anew.
        Device.start();
    }

    private static AppSettings settings() {
        // Builds a new, fully set-up instance on every call, so each reading shows what was saved
        // rather than state held in memory.
        return Robolectric.buildActivity(AppSettings.class).setup().get();
    }

    @Test
    public void theLoginPinSwitchedOffOpensHomeWithoutThePinNextTime() {
        // The user signs in first, and the PIN switch starts out on.
        login("9876543210", "Retail@123");
        next(HomeActivity.class);
        AppSettings settings = settings();
        assertTrue(settings.loginPinSwitch.isChecked());
        // A click turns the switch off and saves the choice, which the toast confirms.
        settings.loginPinSwitch.performClick();
        assertTrue(toastShows(R.string.login_pin_is_now_off));

        // Relaunching the main screen must lead straight to HomeActivity, with no PIN screen in
        // between.
        Robolectric.buildActivity(MainActivity.class).setup();
        next(HomeActivity.class);
    }

    @Test
    public void theSwitchesStartAtTheirDefaultsAndShowWhatWasSaved() {
        // Nothing has been saved yet, so all three switches read their default, on.
        AppSettings settings = settings();
        assertTrue(settings.imageSwitch.isChecked());
        assertTrue(settings.fingerprintSwitch.isChecked());
        assertTrue(settings.pinSwitch.isChecked()); // the payment screens ask for the PIN while nothing is saved
        settings.imageSwitch.performClick();
        settings.fingerprintSwitch.performClick();
        settings.pinSwitch.performClick();
        assertTrue(toastShows(R.string.validate_pin_is_now_off));

        // A second instance reads all three switches back as off, which shows that the clicks were
        // saved.
        AppSettings again = settings();
        assertFalse(again.imageSwitch.isChecked());
        assertFalse(again.fingerprintSwitch.isChecked());
        assertFalse(again.pinSwitch.isChecked());
        // true is the fallback, so this check fails if the key was never written.
        assertFalse(again.getSharedPreferences("pin_pref", Context.MODE_PRIVATE).getBoolean("validate_pin", true));
        // The PIN screen no longer offers the fingerprint.
        EnterPIN pin = open(EnterPIN.class, new Intent().putExtra("isLogin", true));
        assertFalse(pin.fingerprintLoginText.isShown());
    }

    @Test
    public void choosingHindiSavesItAndRestartsTheApp() {
        // The click handler is called directly, without a view.
        settings().onChangeLanguageClick(null);
        SelectLanguage language = open(SelectLanguage.class, next(SelectLanguage.class));
        assertTrue(((RadioButton) language.findViewById(R.id.rbEnglish)).isChecked()); // nothing saved: the language the app runs in
        ((RadioButton) language.findViewById(R.id.rbHindi)).setChecked(true);
        // Saving ends the process, which Device reports by throwing ProcessExit, so the test
        // expects that exception rather than a normal return.
        assertThrows(Device.ProcessExit.class, () -> language.findViewById(R.id.btnSave).performClick());

        // After the exit, the choice is stored in language_pref and the resource configuration
        // already uses Hindi.
        assertEquals("hi", language.getSharedPreferences("language_pref", Context.MODE_PRIVATE).getString("language_code", ""));
        assertEquals("hi", language.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(toastShows(R.string.saved_successfully));
        Intent restart = next(MainActivity.class);
        // The restart clears the task, so no screen in the old language stays behind.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The restarted app: the login screen's terms link is in Hindi, and the choice is shown.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The restarted login screen must show the Hindi terms text.
        assertTrue(((TextView) login.findViewById(R.id.cbTerms)).getText().toString().contains("नियम और शर्तों"));
        login("9876543210", "Retail@123");
        open(HomeActivity.class, next(HomeActivity.class));
        // HomeActivity's static bottomNavigation must show the home item's title in Hindi.
        assertEquals("होम", HomeActivity.bottomNavigation.getMenu().findItem(R.id.navigation_home).getTitle().toString());
        EnterPIN pin = open(EnterPIN.class, new Intent().putExtra("isLogin", true));
        assertEquals("PIN भूल गए?", ((TextView) pin.findViewById(R.id.tvForgotPIN)).getText().toString());
        assertEquals("हर भुगतान से पहले मेरा PIN पूछें", settings().pinSwitch.getText().toString());
        SelectLanguage reopened = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.rbHindi)).isChecked());

        // And back to English.
        ((RadioButton) reopened.findViewById(R.id.rbEnglish)).setChecked(true);
        // Switching back exits the process again, and afterwards the PIN screen shows English once
        // more.
        assertThrows(Device.ProcessExit.class, () -> reopened.findViewById(R.id.btnSave).performClick());
        assertEquals("Forgot PIN?", ((TextView) open(EnterPIN.class, new Intent().putExtra("isLogin", true)).findViewById(R.id.tvForgotPIN)).getText().toString());
    }

    @Test
    public void theFirstRunChoiceIsSavedAndHandedBack() {
        ChooseLanguage choose = Robolectric.buildActivity(ChooseLanguage.class).setup().get();
        ((RadioButton) choose.findViewById(R.id.rbMarathi)).setChecked(true);
        // Unlike SelectLanguage, saving here finishes the screen with RESULT_OK instead of ending
        // the process, so no exception is expected.
        choose.findViewById(R.id.btnSave).performClick();
        // The code mr is stored for the Marathi choice.
        assertEquals("mr", choose.getSharedPreferences("language_pref", Context.MODE_PRIVATE).getString("language_code", ""));
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(choose).getResultCode());
    }
}
