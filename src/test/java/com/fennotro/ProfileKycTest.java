/*
 * Checks the profile edit screens ProfileNew and Profile1 and the KYC wizard inside ProfileNew,
 * reading the server's record of the user to see what each save sent. Documents arrive through
 * picker dialogs. choose taps an entry, and answer then plays the gallery or camera screen and
 * runs CropImageActivity, feeding each result back to the profile screen in the order it asks for
 * them. picture writes solid-colour JPEG files and shown reads a colour back from an image view,
 * so a test can tell which upload landed in which slot. Native graphics mode gives real pixel data
 * to the Bitmap calls both helpers depend on.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static com.fennotro.LoginSteps.toastShows;
import static com.fennotro.ProfileTest.profileTab;
import static com.fennotro.ProfileTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.launch.Inbox;
import com.fennotro.profile.CameraActivity;
import com.fennotro.profile.PhotoCameraActivity;
import com.fennotro.profile.Profile1;
import com.fennotro.profile.ProfileNew;
import com.fennotro.ui.ProfileFragment;
import com.mukesh.OtpView;
import com.otaliastudios.cameraview.CameraView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;
import standin.State;

/** Editing the profile (ProfileNew, Profile1) and completing the KYC wizard: documents from the gallery or the camera, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileKycTest {

    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = server.state.byMobile("9876543210");
        // Granted for every test: each picture answer hands back is a file the app has to read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A picture of the given colour in the app's files, as the gallery or the camera leaves it. */
    private static File picture(int color) throws Exception {
        // eraseColor fills every pixel, so any pixel shown later samples is this colour, apart
        // from JPEG loss.
        Bitmap bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("shot", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 80 JPEG is lossy, so colours come back only near their original value. shown
            // rounds for this.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    /** Taps an entry of the picker dialog that is showing. */
    private static void choose(int entry) {
        // The latest dialog must be the picker just opened. entry is a view id in it, such as
        // tvSelectImage.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** The picker the profile asked for answers (the gallery with the result, a camera screen with its own), then the cropper. */
    private static void answer(ProfileNew screen, Class<?> asked, Intent result) {
        // Takes, and removes from the queue, the intent the profile screen started for a result.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // A null asked means the gallery, whose intent names no component. Otherwise the component
        // must be the asked camera screen. Both sides map a missing value to null, so the gallery
        // case compares null with null.
        assertEquals(asked == null ? null : asked.getName(), request.intent.getComponent() == null ? null : request.intent.getComponent().getClassName());
        if (result == null) { // the camera screen: its shutter has the phone's camera take the picture the screen hands back
            // Built from the request intent, so the camera screen sees the extras the profile
            // screen sent.
            Activity camera = Robolectric.buildActivity(asked.asSubclass(Activity.class), request.intent).setup().get();
            // The shutter is pressed only once CameraView reports the camera open.
            assertTrue(Device.waitFor(((CameraView) camera.findViewById(R.id.camera))::isOpened));
            camera.findViewById(R.id.photoButton).performClick();
            // Finishing means the camera screen has set the result that is read on the next line.
            assertTrue(Device.waitFor(camera::isFinishing));
            result = shadowOf(camera).getResultIntent();
        }
        // Handing back RESULT_OK makes the profile screen start the cropper, which is why the next
        // queued request is the crop.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper's code and intent are passed on as they stand after setup, with no tap
        // inside the cropper.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void theEditedProfileIsSavedAndShownAgain() {
        ProfileFragment tab = profileTab("9876543210", "Retail@123");
        ProfileNew screen = tap(tab.editFab, ProfileNew.class);
        // Edits start only after the server's profile has filled the fields, so a late load cannot
        // overwrite them.
        assertTrue(Device.waitFor(() -> "ASHA".equals(screen.firstName.getText().toString())));
        assertEquals(screen.getString(R.string.retailer), screen.userType.getText().toString());
        assertEquals("12/04/1990", screen.birthDate.getText().toString());
        screen.birthDate.performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based: 2 picks the third month. That is why the stored date
        // and the field later show 03.
        picker.updateDate(1991, 2, 5);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        screen.address.setText("SHOP 9, MG ROAD");
        // Four digits are refused with an error on the field, and nothing is saved.
        screen.pincode.setText("4110");
        screen.updateButton.performClick();
        assertEquals(screen.getString(R.string.please_enter_valid_pincode), screen.pincode.getError().toString());

        screen.pincode.setText("411001");
        // A valid pincode makes the screen fill the taluka. The save waits until it has.
        assertTrue(Device.waitFor(() -> "PUNE CITY".equals(screen.taluka.getText().toString())));
        screen.updateButton.performClick();
        assertTrue(toastShows(R.string.profile_updated_successfully));
        assertEquals("SHOP 9, MG ROAD", user.profile.optString("address"));
        // The server keeps the date in year-month-day order. The screen shows it day/month/year.
        assertEquals("1991-03-05", user.profile.optString("date_of_birth"));

        // A second opening reloads from the server, proving the values were stored and not only
        // kept on the screen.
        ProfileNew again = tap(tab.editFab, ProfileNew.class);
        assertTrue(Device.waitFor(() -> "SHOP 9, MG ROAD".equals(again.address.getText().toString())));
        assertEquals("411001", again.pincode.getText().toString());
        assertEquals("05/03/1991", again.birthDate.getText().toString());
    }

    @Test
    public void theOlderProfileScreenSavesItsThreeTabsOnceTheAadhaarIsVerifiedByACode() {
        profileTab("9876543210", "Retail@123");
        Profile1 screen = open(Profile1.class, new Intent(RuntimeEnvironment.getApplication(), Profile1.class));
        // Waits for both the profile and a location fix, since the latitude stays 0.0 until one
        // arrives.
        assertTrue(Device.waitFor(() -> "ASHA".equals(screen.firstNameInput.getText().toString()) && screen.latitude != 0.0));
        screen.businessNameInput.setText("Asha Mobile Centre");
        // Tab 1 holds the address fields, including the pincode.
        screen.tabHost.setCurrentTab(1);
        screen.pincodeInput.setText("4110");
        screen.updateButton.performClick();
        // String.valueOf turns a missing error into "null", so the check fails with a message
        // instead of a NullPointerException.
        assertEquals(screen.getString(R.string.please_enter_valid_pincode), String.valueOf(screen.pincodeInput.getError()));
        screen.pincodeInput.setText("411001");
        assertTrue(Device.waitFor(() -> "PUNE CITY".equals(screen.talukaInput.getText().toString())));

        // The KYC tab's second step has the Aadhaar verified by a code sent by SMS before it goes on.
        screen.tabHost.setCurrentTab(2);
        screen.nextButton.performClick();
        screen.nextButton.performClick();
        // Verifying sends the code. The code dialog then becomes the latest dialog, which the wait
        // detects by its otp_view.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnVerify).performClick();
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.otp_view) != null));
        Dialog code = ShadowDialog.getLatestDialog();
        ((OtpView) code.findViewById(R.id.otp_view)).setText(Inbox.outbox());
        code.findViewById(R.id.btnVerify).performClick();
        // Page 3 means the wizard moved past verification. The server now records an ekyc_status
        // of 2.
        assertTrue(Device.waitFor(() -> "3".equals(screen.pageNumberText.getText().toString())));
        assertEquals("2", user.profile.optString("ekyc_status"));

        screen.updateButton.performClick();
        assertTrue(toastShows(R.string.profile_updated_successfully));
        // The name typed in mixed case is saved in upper case.
        assertEquals("ASHA MOBILE CENTRE", user.profile.optString("business_name"));
        assertEquals("PUNE CITY", user.profile.optString("taluka"));
    }

    @Test
    public void theKycWizardUploadsTheDocumentsAndTheProfileShowsThem() throws Exception {
        // Set on the server before login, so the profile loads as KYC not done.
        user.profile.put("kyc_status", "0");
        ProfileFragment tab = profileTab("9876543210", "Retail@123");
        // The Profile tab hides its Update KYC row: the user goes by the edit button to the KYC tab.
        ProfileNew screen = tap(tab.editFab, ProfileNew.class);
        // Waits for the Aadhaar number and the photo on file, so the wizard starts from loaded
        // data.
        assertTrue(Device.waitFor(() -> screen.aadhaarNumber.getText().length() > 0 && screen.photoImage.getDrawable() != null));
        // Taps the tab's own view, as a user would, rather than setting the current tab.
        screen.tabHost.getTabWidget().getChildTabViewAt(2).performClick();
        assertEquals(2, screen.tabHost.getCurrentTab());
        screen.aadhaarNumber.setText("123456789012");
        screen.nextButton.performClick();
        screen.nextButton.performClick();
        // Going on without a front image is refused with this toast, and the wizard stays on the
        // step.
        assertTrue(toastShows(R.string.please_upload_front_side_of_aadhaar_card));

        screen.aadhaarLayout.performClick();
        choose(R.id.tvSelectImage);
        // The gallery route: a null asked and a result intent whose data is the file's URI.
        answer(screen, null, new Intent().setData(Uri.fromFile(picture(Color.BLUE))));
        assertEquals(Color.BLUE, shown(screen.aadhaarFrontImage)); // the picture just picked shows
        screen.aadhaarBackLayout.performClick();
        choose(R.id.tvTakePhoto);
        // The camera route: a null result makes answer run CameraActivity and take its picture.
        answer(screen, CameraActivity.class, null);
        screen.nextButton.performClick();
        screen.nextButton.performClick();
        screen.panLayout.performClick();
        choose(R.id.tvSelectImage);
        answer(screen, null, new Intent().setData(Uri.fromFile(picture(Color.RED))));
        screen.nextButton.performClick();
        // The photo on file is replaced by a new one from the front camera.
        screen.photoImage.performClick();
        choose(R.id.tvChangeImage);
        answer(screen, PhotoCameraActivity.class, null);
        // Once a new photo is taken the photo prompt is hidden.
        assertEquals(View.GONE, screen.photoLayout.getVisibility());
        // The last Next submits the whole KYC, and the server's record changes with it.
        screen.nextButton.performClick();
        assertTrue(toastShows(R.string.profile_updated_successfully));
        assertEquals("1", user.profile.optString("kyc_status"));
        assertEquals("123456789012", user.profile.optString("aadhaar_number"));
        // One upload each for the front, the back, the PAN and the photo.
        assertEquals(4, server.state.uploads.size());

        ProfileNew again = tap(tab.editFab, ProfileNew.class);
        // The three document images load one by one. The check waits until all have a drawable.
        assertTrue(Device.waitFor(() -> again.aadhaarFrontImage.getDrawable() != null && again.aadhaarBackImage.getDrawable() != null
                && again.panImage.getDrawable() != null));
        assertEquals(Color.BLUE, shown(again.aadhaarFrontImage)); // the uploaded pictures show again
        assertEquals(Color.RED, shown(again.panImage));
    }

    /** The colour at the centre of the picture an image view shows, near enough (JPEG) to a pure one. */
    private static int shown(android.widget.ImageView view) {
        // Only a BitmapDrawable is accepted. Any other drawable throws ClassCastException.
        Bitmap picture = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // Each channel divided by 128 becomes 0 or 1, then 0 or 255. For example, a decoded blue
        // of (3, 2, 251) becomes (0, 0, 255), which equals Color.BLUE. Color.rgb gives full alpha,
        // matching the opaque constants.
        return Color.rgb(Color.red(pixel) / 128 * 255, Color.green(pixel) / 128 * 255, Color.blue(pixel) / 128 * 255);
    }
}
