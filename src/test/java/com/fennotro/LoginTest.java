package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** Logging in on LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StandInServer server;

    @Before
    public void start() {
        server = Device.start();
    }

    private LoginActivity loginWith(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen waits for a location fix before it lets anyone log in.
        assertTrue(Device.waitFor(() -> login.latitude != 0.0));
        ((EditText) login.findViewById(R.id.txtLoginID)).setText(mobile);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbTerms)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void theAccountLogsInSavesTheLoginAndBindsTheDevice() {
        LoginActivity login = loginWith("9876543210", "Retail@123");
        Intent[] next = new Intent[1];
        assertTrue(Device.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());

        State.User user = server.state.byMobile("9876543210");
        assertEquals(user.customerId, AppUtils.sessionToken);
        assertEquals(user.token, AppUtils.sessionUserId);
        assertFalse(user.deviceToken.isEmpty());
        String savedMobile = login.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("username", "");
        assertEquals("9876543210", AppUtils.decryptAes(savedMobile));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = loginWith("9876543210", "Wrong@1234");
        assertTrue(Device.waitFor(() -> login.getString(R.string.please_enter_valid_password).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("username"));
    }
}
