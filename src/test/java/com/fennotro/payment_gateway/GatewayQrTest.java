/*
 * Opens the retailer's gateway QR screens for the account GatewaySteps.signIn logs in, whose
 * current user is given a business name that the Cashfree screen displays. qrShown treats a screen
 * as ready once its button layout is visible and ivQR holds a bitmap, and each QR test waits on
 * it. The Razorpay test reads the drawn bitmap back with ZXing's QRCodeReader to compare the
 * encoded UPI link, so it runs with native graphics. AllQR is checked for tabs with both extras
 * and with one.
 */
package com.fennotro.payment_gateway;

import static com.fennotro.payment_gateway.GatewaySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.payment_gateway.cashfree.CashfreeQR;
import com.fennotro.payment_gateway.razorpay.AllQR;
import com.fennotro.payment_gateway.razorpay.RazorpayQR;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.network.AppUtils;
import standin.StandInServer;

/** The retailer's gateway QR codes (started by their intents): Razorpay's, Cashfree's, both in tabs. */
@RunWith(RobolectricTestRunner.class)
public class GatewayQrTest {

    @Before
    public void start() {
        StandInServer server = Device.start();
        signIn(server);
        // Set after signIn, because signIn replaces AppUtils.currentUser with a new User that has
        // no business name.
        AppUtils.currentUser.setBusiness_name("Asha Mobile Point");
    }

    private static boolean qrShown(android.app.Activity screen) {
        // A drawable of any type other than BitmapDrawable, or one with no bitmap, does not count
        // as a shown QR.
        ImageView qr = screen.findViewById(R.id.ivQR);
        return screen.findViewById(R.id.buttonLayout).getVisibility() == View.VISIBLE
                && qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap() != null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRazorpayQrIsDownloadedAndShown() throws Exception {
        RazorpayQR screen = open(RazorpayQR.class);
        assertTrue(Device.waitFor(() -> qrShown(screen)));
        // The QR is the account's Razorpay VPA's UPI link.
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivQR)).getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row after row with a stride of the width, which
        // is the layout RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The payee address is built from the session customer id, and the payee name is the
        // account's name URL-encoded, with each space as %20.
        assertEquals("upi://pay?pa=rzp.retail" + AppUtils.sessionCustomerId + "@icici&pn=Asha%20Patil", link);
    }

    @Test
    public void theCashfreeQrIsMadeForTheAccountsNewVpa() {
        // The vpa extra is the string "null"; the screen ends with a VPA built from the account's
        // mobile number, read from its vpa field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashfreeQR.class).putExtra("vpa", "null");
        CashfreeQR screen = Robolectric.buildActivity(CashfreeQR.class, intent).setup().get();
        assertTrue(Device.waitFor(() -> qrShown(screen)));
        // The company name shown is the business name set in start().
        assertEquals("Asha Mobile Point", text(screen, R.id.tvCompanyName));
        assertTrue(text(screen, R.id.tvCustomerCare).length() > 0);
        assertEquals("cf9876543210@yesbank", screen.vpa);
    }

    @Test
    public void bothQrCodesAreTabsOnlyWhenBothAreAsked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllQR.class).putExtra("icici_bank_qr", true).putExtra("razorpay_qr", true);
        AllQR both = Robolectric.buildActivity(AllQR.class, intent).setup().get();
        // With both extras the screen builds two tabs; opened with razorpay_qr alone it builds
        // none.
        assertEquals(2, ((TabLayout) both.findViewById(R.id.tabLayout)).getTabCount());
        AllQR none = open(AllQR.class, "razorpay_qr");
        assertEquals(0, ((TabLayout) none.findViewById(R.id.tabLayout)).getTabCount());
        assertNotNull(both.findViewById(R.id.viewPager));
    }
}
