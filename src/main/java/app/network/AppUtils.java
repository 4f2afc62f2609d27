/*
 * Static helpers shared across the app's screens: image loading through Glide with placeholders,
 * bitmap and stream byte conversion, lookups in operator and provider lists, regex format checks,
 * recharge and cashback dialogs, AES encryption of strings with a key from AppConfig, locale and
 * preference handling, and logout. The static session fields hold process-wide login state that
 * other code reads and writes; logout resets them, wipes several preference files with synchronous
 * commits and then restarts the process. Most helpers catch their own exceptions, print the trace
 * and then return null or false, or leave the view as it was, instead of throwing.
 */
package app.network;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fennotro.AppConfig;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.Operator;
import com.fennotro.data.User;
import com.fennotro.edigital_pe.R;
import com.razorpay.Checkout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Session state shared by every caller in the process; empty strings mean no session, and
     * logout resets all four fields to these starting values.
     */
    public static String sessionCustomerId = "";
    public static String sessionToken = "";
    public static User currentUser = new User();
    public static ArrayList<NewsPanel> newsPanels = new ArrayList<>();

    /**
     * The type argument is ignored: every call shows the same long toast, whatever type code is
     * passed.
     */
    public static void showToast(Context context, Integer type, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * An empty name skips the network and sets the placeholder directly; a null name throws inside
     * the try, is logged, and leaves the view as it was. Otherwise the name is appended to
     * AppConfig.imageBaseUrl, and Glide caches both source and transformed images on disk.
     */
    public static void loadImageUrl(Context context, ImageView imageView, String imageName) {
        try {
            if (!imageName.equals("")) {
                String imagePath = AppConfig.imageBaseUrl + imageName;
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(context)
                        .load(imagePath)
                        .placeholder(R.drawable.background_7)
                        .apply(options)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.background_7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadImageUrl but against ApiUrls.bannerBaseUrl; empty names show the same
     * background placeholder.
     */
    public static void loadBannerImage(Context context, ImageView imageView, String imageName) {
        try {
            if (!imageName.equals("")) {
                String imagePath = ApiUrls.bannerBaseUrl + imageName;
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(context)
                        .load(imagePath)
                        .placeholder(R.drawable.background_7)
                        .apply(options)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.background_7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow against ApiUrls.placeholderBaseUrl, using the generic image placeholder both while
     * loading and for empty names.
     */
    public static void loadPlaceholderImage(Context context, ImageView imageView, String imageName) {
        try {
            if (!imageName.equals("")) {
                String imagePath = ApiUrls.placeholderBaseUrl + imageName;
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(context)
                        .load(imagePath)
                        .placeholder(R.drawable.ic_image_placeholder)
                        .apply(options)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.ic_image_placeholder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null in gives null out; otherwise the bitmap is encoded to PNG in memory and the whole
     * encoded buffer is returned, which bytesToBitmap can turn back into a bitmap.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        byte[] imageBytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            imageBytes = stream.toByteArray();
        }
        return imageBytes;
    }

    /**
     * Null input returns null, and bytes that BitmapFactory cannot decode also yield null.
     */
    public static Bitmap bytesToBitmap(byte[] imageBytes) {
        Bitmap bitmap = null;
        if (imageBytes != null) {
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
        return bitmap;
    }

    /**
     * Any exception from the lookup, including the not-found case, is logged and reported as
     * false, so true means the package manager returned info for that exact name.
     */
    public static Boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Linear scan returning the image of the first operator whose id equals operatorID, or null
     * when none matches or the list is empty; an operator with a null id throws.
     */
    public static Bitmap getOperatorImage(ArrayList<Operator> operators, String operatorID) {
        Bitmap operatorImage = null;

        for (int i = 0; i < operators.size(); i++) {
            Operator operator = operators.get(i);
            if (operator.operator_id.equals(operatorID)) {
                operatorImage = operator.operator_image;
                break;
            }
        }

        return operatorImage;
    }

    /**
     * Same first-match scan as getOperatorImage, over electricity providers.
     */
    public static Bitmap getProviderImage(ArrayList<ElectricityProvider> operators, String operatorID) {
        Bitmap operatorImage = null;

        for (int i = 0; i < operators.size(); i++) {
            ElectricityProvider electricityProvider = operators.get(i);
            if (electricityProvider.operator_id.equals(operatorID)) {
                operatorImage = electricityProvider.operator_image;
                break;
            }
        }

        return operatorImage;
    }

    /**
     * Returns the position of the first operator whose id matches, or -1; for example ids ["A",
     * "B", "B"] searched for "B" give 1.
     */
    public static int indexOfOperator(ArrayList<Operator> operators, String operatorID) {
        int index = -1;
        for (int i = 0; i < operators.size(); i++) {
            if (operators.get(i).getOperator_id().equals(operatorID)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Provider counterpart of indexOfOperator, with the same -1 result when nothing matches.
     */
    public static int indexOfProvider(ArrayList<ElectricityProvider> operators, String operatorID) {
        int index = -1;
        for (int i = 0; i < operators.size(); i++) {
            if (operators.get(i).getOperator_id().equals(operatorID)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * content URIs get their extension from the resolver's MIME type; any other scheme is treated
     * as a file path and the extension is read from its URL form. A null scheme throws inside the
     * try, so the result stays null, as it does when no extension is known.
     */
    public static String getFileExtension(Context context, Uri uri) {
        String extension = null;
        try {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } else {
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extension;
    }

    /**
     * find() accepts a match anywhere in the input, not only the whole string: "9876543210"
     * passes, and so does "919876543210", whose first ten characters already fit a leading 6 to 9
     * followed by nine digits.
     */
    public static Boolean isValidMobileNumber(String mobileNumber) {
        Pattern mobileNumberPattern = Pattern.compile("[6-9][0-9]{9}");
        Matcher mobileNumberMatcher = mobileNumberPattern.matcher(mobileNumber);
        return mobileNumberMatcher.find();
    }

    /**
     * Five upper-case letters, four digits, one upper-case letter, e.g. "ABCDE1234F"; as with the
     * mobile check, find() lets extra characters surround the match, while lower-case input fails.
     */
    public static Boolean isValidPanNumber(String panNumber) {
        Pattern panNumberPattern = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");

        Matcher panNumberMatcher = panNumberPattern.matcher(panNumber);
        return panNumberMatcher.find();
    }

    /**
     * Fifteen characters: a two-digit code from 01 to 37, a PAN-shaped ten characters, one
     * character from 1-9 or A-Z, a Z in either case, then one letter or digit; for example
     * "27ABCDE1234F1Z5" passes.
     */
    public static Boolean isValidGstNumber(String gstNumber) {
        Pattern gstNumberPattern = Pattern.compile("([0][1-9]|[1-2][0-9]|[3][0-7])([A-Z]{5}[0-9]{4}[A-Z]{1}[1-9A-Z]{1}[zZ]{1}[0-9A-Z]{1})");
        Matcher gstNumberMatcher = gstNumberPattern.matcher(gstNumber);
        return gstNumberMatcher.find();
    }

    /**
     * API 24 and later need the flags overload, called here with compact mode; older releases only
     * have the single-argument form.
     */
    public static Spanned fromHtmlCompat(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            return Html.fromHtml(source);
        }
    }

    /**
     * Expects JSON with string fields status and message. Any status other than the success and
     * failed codes is shown as pending; on a parse failure status stays "0" and message stays
     * empty.
     */
    public static void showRechargeResultPopup(String result, Context context, Activity activity) {
        String status = "0";
        String message = "";
        try {
            JSONObject jsonResult = new JSONObject(result);
            status = jsonResult.getString("status");
            message = jsonResult.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable
        builder.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_view, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        ImageView ivImage = view.findViewById(R.id.ivImage);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        Button btnOk = view.findViewById(R.id.btnOk);

        // The three branches set colour, icon and title; the title chosen here is later matched
        // exactly by getNotificationSoundUri, so the strings in both methods must stay identical.
        if (status.equals(RequestTypes.STATUS_SUCCESS.toString())) {
            tvTitle.setTextColor(context.getResources().getColor(R.color.green));
            ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
            tvTitle.setText("RECHARGE SUCCESS");
        } else if (status.equals(RequestTypes.STATUS_FAILED.toString())) {
            tvTitle.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);
            tvTitle.setText("RECHARGE FAILED");
        } else {
            tvTitle.setTextColor(context.getResources().getColor(R.color.yellow));
            ivImage.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
            tvTitle.setText("RECHARGE PENDING");
        }

        tvMessage.setText(message);
        String title = tvTitle.getText().toString();
        // Custom content view of the dialog
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent window background keeps the default dialog frame from showing behind the
        // custom view.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // RingtoneManager can return null for a URI it cannot resolve, in which case no sound
        // plays.
        Uri soundUri = getNotificationSoundUri(context, title);
        Ringtone ringtone = RingtoneManager.getRingtone(context, soundUri);
        if (ringtone != null) {
            ringtone.play();
        }

        // status is reassigned in the try block, so it is not effectively final; this copy lets
        // the click listener capture it.
        String finalStatus = status;
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only a success closes the calling activity; failed and pending results just
                // dismiss the dialog and leave the user on the same screen.
                if (finalStatus.equals(RequestTypes.STATUS_SUCCESS.toString())) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Shows the scratch-card dialog with HTML message text, then records in notif_pref that the
     * cashback for NotificationId has been shown. The builder is created from activity, while
     * context inflates the layout and opens the preferences.
     */
    public static void showCashbackDialog(Context context, Activity activity, String title, String message, int NotificationId) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.cashback_view, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ScratchView scratchView = view.findViewById(R.id.scratch_view);

        scratchView.setRevealListener(new ScratchView.IRevealListener() {
        });

        tvTitle.setText(title);
        tvMessage.setText(AppUtils.fromHtmlCompat(message));
        // Custom content view of the dialog
        builder2.setView(view);

        Dialog dialog = builder2.create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The stored value is a JSON array of objects with an int id; entries whose id equals
        // NotificationId get is_cashback_shown set to true. A missing key leaves storage
        // untouched, and unparsable JSON or an entry without an id is logged and ends the loop.
        SharedPreferences sharedpreferences = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (sharedpreferences.contains("notif")) {
            String notifications = sharedpreferences.getString("notif", "");
            try {
                JSONArray jsonArray = new JSONArray(notifications);
                JSONArray newNotifications = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getInt("id") == NotificationId) {
                        jsonObject.put("is_cashback_shown", true);
                    }
                    newNotifications.put(jsonObject);
                    // The whole array built so far is committed on every pass, so after the final
                    // pass the stored array holds every entry in its original order; an empty
                    // array is never rewritten.
                    String json = newNotifications.toString();
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("notif", json);
                    editor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the three exact dialog titles to raw sound resources as android.resource URIs; any
     * other title, an empty one included, falls back to the success sound.
     */
    public static Uri getNotificationSoundUri(Context context, String notificationTitle) {
        if (notificationTitle.equals("RECHARGE SUCCESS"))
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.success);
        else if (notificationTitle.equals("RECHARGE PENDING"))
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pending);
        else if (notificationTitle.equals("RECHARGE FAILED"))
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.failed);
        else
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.success);
    }

    /**
     * Checks the user id against six two-letter prefixes in order and returns the first that
     * matches, else "all"; e.g. "RT1024" gives "RT" and "XY1" gives "all". A null id throws.
     */
    public static String getUserTypePrefix(User user) {
        String prefix = "all";
        if (user.getId().startsWith("MA"))
            prefix = "MA";
        else if (user.getId().startsWith("MD"))
            prefix = "MD";
        else if (user.getId().startsWith("DT"))
            prefix = "DT";
        else if (user.getId().startsWith("RT"))
            prefix = "RT";
        else if (user.getId().startsWith("CT"))
            prefix = "CT";
        else if (user.getId().startsWith("PT"))
            prefix = "PT";

        return prefix;
    }

    /**
     * Rebuilds the label from its trimmed plain text plus a red asterisk entity, so any spans
     * already on the text are dropped. Calling it twice adds a second asterisk.
     */
    public static void markRequiredField(TextView tvView) {
        String currentText = tvView.getText().toString().trim();
        String newText = currentText + "<font color='#cc0000'>&#42;</font>";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvView.setText(Html.fromHtml(newText, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvView.setText(Html.fromHtml(newText));
        }
    }

    /**
     * Constant-first equals lets a null scheme fall to the else branch, where the extension comes
     * from the URI string and is lower-cased before lookup so mixed-case extensions match the map.
     * For content URIs the resolver's answer is returned as is, possibly null.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                ContentResolver cr = context.getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mimeType;
    }

    /**
     * Opens the store listing for the app's hard-coded package id; if no app handles market URIs,
     * the start fails and is only logged.
     */
    public static void openAppInMarket(Context context) {
        try {
            Intent appStoreIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.fennotro.edigital_pe"));
            context.startActivity(appStoreIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the single most recent task and returns true only when its top activity belongs to
     * the hard-coded app package. Any failure, including an empty task list, returns false.
     */
    public static boolean isAppInForeground(Context context) {
        boolean isBackground = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks.get(0).topActivity.getPackageName().equals("com.fennotro.edigital_pe")) {
                isBackground = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBackground;
    }

    /**
     * Starts the launcher activity in a fresh task that replaces the current stack, then ends the
     * process with System.exit, so nothing after a call to this method runs and callers must
     * finish all persistence first. getLaunchIntentForPackage returns null when there is no
     * launcher entry, which would throw here.
     */
    public static void restartApp(Context context) {
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName mComponentName = mStartActivity.getComponent();
        Intent mIntent = Intent.makeRestartActivityTask(mComponentName);
        context.startActivity(mIntent);
        System.exit(0);
    }

    /**
     * Returns Base64 of the IV bytes followed by the AES-CBC ciphertext, with the key taken as the
     * UTF-8 bytes of AppConfig.secretKey. The value handed back is the string field of an AesKey
     * built from the outcome; on any failure that AesKey is built with null for the encrypted text
     * and with the error message.
     */
    public static String encryptAes(String data) {
        String encryptedAes = null;
        String iv = null;
        AesKey aesResult;
        String secretKey = AppConfig.secretKey;
        try {
            if (!AesKey.isValidKeyLength(secretKey))
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");

            // Eight random bytes become a hex string, and that string's UTF-8 bytes form the IV;
            // they must come to 16 bytes, the AES block size, for init to accept them and for
            // decryptAes to find them at the front.
            SecureRandom srand = new SecureRandom();
            byte[] b = new byte[8];
            srand.nextBytes(b);
            iv = AesKey.bytesToHex(b);

            byte[] byteIV = iv.getBytes("UTF-8");
            IvParameterSpec ivSpec = new IvParameterSpec(byteIV);
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);

            byte[] encryptedBytes = cipher.doFinal(data.getBytes("UTF-8"));

            // IV first, then ciphertext; e.g. a 5-byte input pads to one 16-byte block, giving 32
            // bytes, which Base64 encodes to 44 characters plus the trailing newline that DEFAULT
            // adds.
            ByteBuffer bb = ByteBuffer.allocate(byteIV.length + encryptedBytes.length);
            bb.put(byteIV);
            bb.put(encryptedBytes);
            byte[] finalValue = bb.array();

            encryptedAes = Base64.encodeToString(finalValue, Base64.DEFAULT);
            aesResult = new AesKey(iv, encryptedAes, null);
        } catch (Throwable t) {
            t.printStackTrace();
            aesResult = new AesKey(iv, null, t.getMessage());
        }

        return aesResult.string;
    }

    /**
     * Reverses encryptAes: Base64-decodes, takes bytes 0 to 15 as the IV and decrypts the rest
     * with the same key, rebuilding the text with the platform default charset. Input shorter than
     * 16 bytes, a wrong key or bad padding is caught, logged and turned into an AesKey with no
     * value and the error message.
     */
    public static String decryptAes(String encryptedData) {
        String decryptedValue = null;
        AesKey aesResult;
        String secretKey = AppConfig.secretKey;
        try {
            if (!AesKey.isValidKeyLength(secretKey))
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");

            byte[] finalValue = Base64.decode(encryptedData, Base64.DEFAULT);

            // The first 16 bytes hold the IV
            IvParameterSpec ivSpec = new IvParameterSpec(finalValue, 0, 16);

            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);

            decryptedValue = new String(cipher.doFinal(finalValue, 16, finalValue.length - 16));
            aesResult = new AesKey(AesKey.bytesToHex(ivSpec.getIV()), decryptedValue, null);
        } catch (Throwable t) {
            t.printStackTrace();
            aesResult = new AesKey(null, null, t.getMessage());
        }

        return aesResult.string;
    }

    /**
     * Returns the stored language code, or "en" when language_pref has no language_code entry.
     */
    public static String getSavedLanguage(Context context) {
        String languageCode = "en";
        SharedPreferences sharedpreferences = context.getSharedPreferences("language_pref", Context.MODE_PRIVATE);
        if (sharedpreferences.contains("language_code")) {
            languageCode = sharedpreferences.getString("language_code", "en");
        }
        return languageCode;
    }

    /**
     * The code is lower-cased before building the Locale, so "HI" and "hi" apply alike. The locale
     * is set twice, through setLocale and through the older locale field, each followed by
     * updateConfiguration, which changes the given context's Resources in place.
     */
    public static void setAppLocale(Context _context, String languageCode) {
        try {
            Resources res = _context.getResources();

            // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();

            conf.setLocale(new Locale(languageCode.toLowerCase()));

            res.updateConfiguration(conf, dm);

            conf.locale = new Locale(languageCode.toLowerCase());
            res.updateConfiguration(conf, dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the whole stream in 4 KB chunks into memory and returns the bytes; a null stream from
     * the resolver is turned into an exception so that every failure path, a missing file
     * included, returns null.
     */
    public static byte[] readUriBytes(Context context, Uri uri) {
        byte[] imageBytes = null;

        try {
            InputStream iStream = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 4096;
            byte[] buffer = new byte[bufferSize];
            int len = 0;

            if (iStream == null) {
                throw new NullPointerException("null reference");
            }

            while ((len = iStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }

            imageBytes = byteBuffer.toByteArray();
        } catch (Exception e) {
            imageBytes = null;
            e.printStackTrace();
        }

        return imageBytes;
    }

    /**
     * Shows the success toast, then stores username and password as encryptAes output, with the
     * encrypted and is_new flags, in login_pref; commit writes synchronously before returning.
     */
    public static void saveLoginCredentials(Context context, String username, String password) {
        showToast(context, MessageType.SUCCESS, context.getResources().getString(R.string.login_successful));

        // Saving encrypted login credentials
        SharedPreferences sharedpreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("username", AppUtils.encryptAes(username));
        editor.putString("password", AppUtils.encryptAes(password));
        editor.putBoolean("encrypted", true);
        editor.putBoolean("is_new", true);
        editor.commit();
    }

    /**
     * Returns at once; the subscription completes asynchronously on the Firebase side.
     */
    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                task.isSuccessful();
            }
        });
    }

    /**
     * Clears payment checkout data, the static session fields and seven preference files, then
     * restarts. Each file uses commit rather than apply because restartApp calls System.exit, and
     * a deferred asynchronous write could be lost when the process dies.
     */
    public static void logout(Context context) {
        // Clear Razorpay checkout data
        Checkout.clearUserData(context);

        // Clear session token
        AppUtils.sessionCustomerId = "";

        // Clear session user id
        AppUtils.sessionToken = "";

        // Clear current user
        AppUtils.currentUser = new User();

        // Clear news panels
        AppUtils.newsPanels = new ArrayList<>();

        // Clearing saved login credentials from stored preference
        SharedPreferences sharedpreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();

        // Clear saved notifications
        SharedPreferences notifications = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = notifications.edit();
        editor2.clear();
        editor2.commit();

        // Clear cached Images
        SharedPreferences sharedpreferencesImages = context.getSharedPreferences("image_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorImages = sharedpreferencesImages.edit();
        editorImages.clear();
        editorImages.commit();

        // Clear cached pin preference
        SharedPreferences pinPreference = context.getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor pinPreferenceEditor = pinPreference.edit();
        pinPreferenceEditor.clear();
        pinPreferenceEditor.commit();

        // Clear cached fingerprint preference
        SharedPreferences fingerprintPreference = context.getSharedPreferences("fingerprint_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor fingerprintPreferenceEditor = fingerprintPreference.edit();
        fingerprintPreferenceEditor.clear();
        fingerprintPreferenceEditor.commit();

        // Clear cached google login preference
        SharedPreferences googleLoginPreference = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor googleLoginPreferenceEditor = googleLoginPreference.edit();
        googleLoginPreferenceEditor.clear();
        googleLoginPreferenceEditor.commit();

        // Clear cached login pin preference
        SharedPreferences loginPinPreference = context.getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor loginPinPreferenceEditor = loginPinPreference.edit();
        loginPinPreferenceEditor.clear();
        loginPinPreferenceEditor.commit();

        // Restart / kills current and reopen app
        restartApp(context);
    }

    /**
     * Turns each (substring, listener) pair into an underlined, link-coloured clickable span over
     * the first occurrence of that substring in the current text. An absent substring gives index
     * -1, setSpan throws, and the catch leaves the text without any of the new spans; duplicate
     * substrings all land on the first occurrence.
     */
    public static void setClickableLinks(TextView tvTextView, Pair<String, View.OnClickListener>... pairs) {
        try {
            SpannableString ss = new SpannableString(tvTextView.getText());

            for (Pair<String, View.OnClickListener> pair : pairs) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        TextView textView = (TextView) widget;
                        // Resets the selection to the start so the tapped link does not stay
                        // highlighted, then forwards to the pair's listener; the cast holds
                        // because the text is set with the SPANNABLE buffer type below.
                        Selection.setSelection((Spannable) textView.getText(), 0);
                        textView.invalidate();
                        pair.second.onClick(widget);
                    }
                };

                int startIndexOfLink = tvTextView.getText().toString().indexOf(pair.first);
                ss.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + pair.first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // LinkMovementMethod routes touches to ClickableSpan.onClick; without it the spans
            // would draw but not respond.
            tvTextView.setMovementMethod(LinkMovementMethod.getInstance());
            tvTextView.setText(ss, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
