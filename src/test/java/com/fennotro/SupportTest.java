/*
 * Robolectric tests of the Support screen, which loads contact details from the server and turns
 * taps on them into call, chat, mail and map intents. The tests also cover the login page's links
 * to FAQ, Support and the terms page. support() waits for the address text before any tap, because
 * the views are filled only after the reply. chosen() unwraps the chooser the app starts to reach
 * the intent it offers.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static com.fennotro.LoginSteps.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Contacting support with the stand-in server's details, from the login page and the Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Before
    public void start() {
        Device.start();
    }

    private static Support support(Intent intent) {
        Support support = open(Support.class, intent);
        // The address is among the last details to be filled, so a non-empty address means the
        // reply has been applied.
        assertTrue(Device.waitFor(() -> support.addressText.getText().length() > 0));
        return support;
    }

    /** The chooser's target intent of the screen the tap started. */
    private static Intent chosen() {
        // getNextStartedActivity removes the intent it returns, so each tap's intent is read
        // exactly once.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void callWhatsAppMailAndMapUseTheServersDetails() {
        Support support = support(new Intent());
        assertEquals("8000400101", support.customerSupportText2.getText().toString());
        assertEquals("8000400200", support.salesSupportText1.getText().toString());

        // Calling is started directly with ACTION_CALL, not through a chooser.
        support.customerSupportText1.performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+918000400100", call.getDataString());

        support.whatsAppSupportText.performClick();
        assertEquals("https://api.whatsapp.com/send?phone=919123456780", chosen().getDataString());

        support.addressText.performClick();
        Intent map = chosen();
        // The map intent is restricted to the maps app's package and queries the address text.
        assertEquals("com.google.android.apps.maps", map.getPackage());
        assertEquals("geo:0,0?q=2nd floor, Market Yard Road, Pune 411037", map.getData().toString());

        // The support mail is a link span inside the text, not a click handler.
        URLSpan[] mail = ((Spanned) support.supportEmailText.getText()).getSpans(0, support.supportEmailText.length(), URLSpan.class);
        assertEquals("mailto:support@retailer-wallet.example", mail[0].getURL());

        // Passing null works because the handler does not use its view.
        support.onYoutubeChannelClick(null);
        assertEquals("https://www.youtube.com/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNumberTheServerLeftOutOrACallNotAllowedDialsNothing() {
        Support support = support(new Intent());
        // One sales number only: the second stays empty and a tap on it does nothing.
        support.salesSupportText2.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With CALL_PHONE denied, the tap asks for the permission instead of dialling.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        support.salesSupportText1.performClick();
        // The request code checked here is the one fed back below as the permission result.
        assertEquals(3678, shadowOf(support).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Denying the request shows a toast and starts no call.
        support.onRequestPermissionsResult(3678, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(toastShows(R.string.permission_denied));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theLoginPageOpensFaqSupportMailAndTerms() {
        // setup runs the whole lifecycle, so the login page's click handlers are in place.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.faq_layout).performClick();
        next(FAQ.class);
        login.findViewById(R.id.contact_layout).performClick();
        next(Support.class);

        login.findViewById(R.id.email_layout).performClick();
        Support mail = support(next(Support.class));
        // Opened from the mail link, Support hides both phone layouts and shows only the mail
        // details.
        assertEquals(View.GONE, mail.linearLayout1.getVisibility());
        assertEquals(View.GONE, mail.linearLayout2.getVisibility());
        assertEquals("sales@retailer-wallet.example", mail.salesEmailText.getText().toString());

        TextView terms = login.findViewById(R.id.cbTerms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        WebViewActivity page = open(WebViewActivity.class, next(WebViewActivity.class));
        assertEquals(AppConfig.TERMS_AND_CONDITIONS_URL, shadowOf(page.myWebView).getLastLoadedUrl());
        assertEquals(login.getString(R.string.terms_and_conditions), page.getSupportActionBar().getTitle());
    }
}
