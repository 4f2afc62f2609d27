/*
 * Hosts the app's main screen: a toolbar, a drawer and a bottom bar share one NavController, with
 * two floating buttons and an options menu beside them. onCreate fills the static view fields that
 * other code reads. When the device is online, it then asks the Play in-app update service about
 * updates, routing the answer by the remote config flag mandatory_update_enabled; onResume,
 * onPause and onActivityResult carry that flow on. The support, WhatsApp and referral actions
 * share one network callback: each sets requestType before sending its ApiRequest, and onResponse
 * branches on that field, so the last tag set decides how a reply is read. The class also answers
 * version, profile, money transfer and payment option callbacks by opening dialogs or other
 * activities.
 */
package com.fennotro;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.views.CustomBottomNavigationView;
import com.squareup.picasso.Picasso;

import app.network.NetworkUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.FlagListener;
import app.network.Marker;
import app.network.MessageType;
import app.network.MoneyTransferListener;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.VersionCheckTask;
import app.network.ViewType;
import app.network.ViewUtils;
import app.payment.upi.PinResultListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Passed as the listener to each ApiRequest it sends, so server replies come back through
 * onResponse on this same instance.
 */
public class HomeActivity extends AppCompatActivity implements Marker, ResponseListener2, FlagListener, PinResultListener, MoneyTransferListener {

    /**
     * These view fields are static so other classes can reach the views without holding the
     * activity; each onCreate overwrites them with the newest instance's views.
     */
    public static DrawerLayout drawer;
    public static NavigationView navigationView;
    public static BottomNavigationView bottomNavigation;
    public RelativeLayout container;
    /** The share picture's target: Picasso holds a Target only weakly, so the screen keeps it until the picture arrives. */
    private ShareBitmapTarget shareTarget;
    public static FloatingActionButton fabBanking;
    public SpaceNavigationView spaceNavigation;
    /**
     * Request code for NotificationsActivity; an OK result refreshes the unread badge in
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_CODE = 678;
    /**
     * Request code for UpgradeToPremium; onActivityResult acts on it only when the result is OK.
     */
    private static final int REQUEST_TOKEN_CODE = 1111;
    /**
     * Request code of the immediate update flow started in onResume; a cancelled or failed result
     * finishes this activity.
     */
    private static final int REQUEST_UPDATE_CODE = 2;
    /**
     * Request code of the flexible update flow started in checkForAppUpdate; onActivityResult
     * returns early for it.
     */
    private static final int REQUEST_UPDATE_CODE1 = 1;
    public boolean enabled = true;
    /**
     * Created in onCreate or checkForAppUpdate, and only when the device was online at launch;
     * otherwise it stays null, which onPause checks before unregistering.
     */
    public AppUpdateManager appUpdateManager;
    /**
     * Chooses the update path here, in onResume and in onPause; it becomes true when reading the
     * remote config flag throws, so an error leads to the stricter path.
     */
    public boolean mandatoryUpdate = false;

    /**
     * Written to and read back from the instance state bundle, so the list is put back after the
     * process is recreated.
     */
    public static ArrayList<ServiceStatus> serviceStatusList = new ArrayList<>();

    public static Boolean isReady = false;
    public static ImageView bannerImage;
    public static TextView customerNameView;
    public static CircleImageView profileImage;
    public static FloatingActionButton fabSupport;
    /**
     * True only when the launching intent carried IsNotification set to true; onCreate then opens
     * the notifications tab.
     */
    public Boolean fromNotification = false;
    /**
     * Tag of the last ApiRequest sent from this screen; onResponse compares it with the four
     * constants below to choose a parser. The initial 0 matches none of them, so a reply that
     * arrives before any tag is set is ignored.
     */
    public Integer requestType = 0;
    /**
     * Possible values of requestType; each selects one branch of onResponse.
     */
    public final Integer whatsappRequest = 1;
    public final Integer referRequest = 2;
    public final Integer supportRequest = 3;
    public final Integer contactRequest = 4;

    /**
     * Registered only on the flexible path, just before that flow starts; once the status reaches
     * downloaded it offers a restart through showUpdateSnackbar.
     */
    public InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {

        @Override
        public void onStateUpdate(InstallState installState) {
            // 2: downloading, 11: downloaded
            if (installState.installStatus() == 2) {
                installState.bytesDownloaded();
                installState.totalBytesToDownload();
            }else if (installState.installStatus() == 11) {
                showUpdateSnackbar(HomeActivity.this);
            }
        }
    };

    /**
     * Shows a snackbar with no timeout whose RESTART action goes to HomeMenuClickListener. It is
     * called when the listener sees a finished download, and again from onResume when a download
     * finished while the screen was away, so the prompt still appears after the user returns.
     */
    public static void showUpdateSnackbar(HomeActivity activity){
        // Snackbar.make walks from the container up to the first CoordinatorLayout or the
        // android.R.id.content frame to host the snackbar, and throws when it finds neither.
        View view = activity.container;
        Snackbar snackbar = Snackbar.make(view, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);

        HomeMenuClickListener restartListener = new HomeMenuClickListener(activity);
        snackbar.setAction("RESTART", restartListener);
        // The action text uses the yellow colour resource so it stands out on the snackbar's dark
        // background.
        int actionColor = activity.getResources().getColor(R.color.yellow);
        snackbar.setActionTextColor(actionColor);
        snackbar.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_drawer_view);

        // The name and profile image fields point into the drawer's first header view, not into
        // the activity layout.
        View view = navigationView.getHeaderView(0);

        customerNameView = view.findViewById(R.id.tvCustomerName);
        profileImage = view.findViewById(R.id.civProfile);

        bottomNavigation = findViewById(R.id.nav_view);
        CustomBottomNavigationView customBottomNavigationView = findViewById(R.id.custom_nav_view);
        container = findViewById(R.id.container);
        fabBanking = findViewById(R.id.fabBanking);
        bannerImage = findViewById(R.id.imageView);
        fabSupport = findViewById(R.id.fabSupport);
        spaceNavigation = findViewById(R.id.spaceNavigationView);
        // The banner image starts hidden.
        bannerImage.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The hasExtra check keeps fromNotification at false when the launcher did not pass the
        // extra.
        if(intent.hasExtra("IsNotification")) {
            fromNotification = intent.getBooleanExtra("IsNotification", false);
        }

        // Destinations listed here count as top level: on them the toolbar shows the drawer button
        // rather than an Up arrow.
        AppBarConfiguration.Builder configurationBuilder = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_reports, R.id.navigation_profile,
                R.id.navigation_settings, R.id.navigation_notifications, R.id.navigation_ecommerce, R.id.navigation_ecommerce_new,
                R.id.navigation_home1, R.id.navigation_home_new);
        configurationBuilder.setOpenableLayout(drawer); // the toolbar's menu button opens the drawer on every tab
        AppBarConfiguration appBarConfiguration = configurationBuilder.build();
        View navHostView;
        // requireViewById exists only from API 28; on older devices findViewById plus the null
        // check gives the same failure when the layout has no nav host.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            navHostView = requireViewById(R.id.nav_host_fragment);
        } else {
            navHostView = findViewById(R.id.nav_host_fragment);
            if (navHostView == null) {
                throw new IllegalArgumentException("ID does not reference a View inside this Activity");
            }
        }
        // findNavController throws when no controller is attached, so the following null check is
        // a second guard that keeps the failure explicit.
        NavController navController = Navigation.findNavController(navHostView);
        if (navController == null) {
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131362770");
        }

        // The action bar title and Up button then follow the current destination.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // A tap on a bottom bar or drawer item navigates to the destination with the same id, and
        // the checked item follows navigation made by other means.
        NavigationUI.setupWithNavController(bottomNavigation, navController);
        NavigationUI.setupWithNavController(navigationView, navController);
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration);

        // Runs after the bottom bar is wired to the controller, so selecting the item also
        // navigates to the notifications destination.
        if(fromNotification) {
            bottomNavigation.setSelectedItemId(R.id.navigation_notifications);
        }

        // When offline, the update check is skipped entirely and appUpdateManager stays null for
        // this instance.
        if (NetworkUtils.isConnected(this)) {
            try {
                mandatoryUpdate = FirebaseRemoteConfig.getInstance().getBoolean("mandatory_update_enabled");
            }catch (Exception e) {
                e.printStackTrace();
                mandatoryUpdate = true;
            }

            // Mandatory path: the query result goes to HomeAppUpdateListener, and failures go to
            // the second listener. If creating the manager or the task throws, it falls back to
            // the flexible check.
            if (mandatoryUpdate) {
                try {
                    appUpdateManager = AppUpdateManagerFactory.create(HomeActivity.this);
                    Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

                    // Listeners run on the main thread because they may start an update flow or
                    // touch views.
                    Executor executor = TaskExecutors.MAIN_THREAD;
                    appUpdateInfoTask.addOnSuccessListener(executor, new HomeAppUpdateListener(this));
                    appUpdateInfoTask.addOnFailureListener(executor, new kotlin.reflect.q_2(this));
                }catch (Exception e) {
                    e.printStackTrace();
                    checkForAppUpdate();
                }
            } else {
                checkForAppUpdate();
            }
        }

        fabBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banking button only shows a coming soon toast.
                AppUtils.showToast(HomeActivity.this, MessageType.INFO, getResources().getString(R.string.coming_soon));
            }
        });

        fabSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set before execute so that onResponse builds the support popup from
                // this reply.
                requestType = supportRequest;
                new ApiRequest(HomeActivity.this, HomeActivity.this, ApiUrls.SUPPORT_URL, new HashMap<>(), HomeActivity.this, true).execute();
            }
        });

        // Set only after every static view field above has been assigned. The home fragments
        // show their popup image while it is set and clear it once shown.
        isReady = true;
        ViewUtils.setupViews(fabBanking, fabSupport);
    }

    /**
     * Flexible update check. When the store reports an update and the flexible type is allowed, it
     * registers installStateListener and then starts the flow with REQUEST_UPDATE_CODE1. If
     * creating the manager or the query throws at once, it falls back to VersionCheckTask with
     * this activity passed in.
     */
    public final void checkForAppUpdate() {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(HomeActivity.this);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            OnSuccessListener<AppUpdateInfo> successListener = new OnSuccessListener<AppUpdateInfo>() {

                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    // 2: update available, 0: flexible update
                    if (appUpdateInfo.updateAvailability() == 2) {
                        if (appUpdateInfo.isUpdateTypeAllowed(0)) {
                            try {
                                // Registering before the flow starts means no download status is
                                // missed; onPause removes the listener again on this path.
                                appUpdateManager.registerListener(installStateListener);
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, HomeActivity.this, REQUEST_UPDATE_CODE1);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };

            Executor executor = TaskExecutors.MAIN_THREAD;
            appUpdateInfoTask.addOnSuccessListener(executor, successListener);
            // A query that fails later is only logged; the VersionCheckTask fallback covers only
            // exceptions thrown while the task is being set up.
            appUpdateInfoTask.addOnFailureListener(executor, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            new VersionCheckTask(getApplicationContext(), HomeActivity.this).execute();
        }
    }

    /**
     * Counts unread entries in the JSON array stored under notif in notif_pref and puts that count
     * on the fifth bottom bar item. On the way it opens a cashback dialog for each CASHBACK entry
     * not yet marked as shown. A missing key gives zero. Any JSONException, such as an entry
     * lacking a field, also resets the count to zero, even for entries already counted. Example:
     * two entries, one with is_read false, give a badge of 1.
     */
    public void updateNotificationBadge(){
        SharedPreferences sharedPreferences = getSharedPreferences("notif_pref", MODE_PRIVATE);
        int count = 0;
        if (sharedPreferences.contains("notif")) {
            String notifications = sharedPreferences.getString("notif", "0");
            try {
                JSONArray array = new JSONArray(notifications);
                JSONArray tmpArray = new JSONArray();
                for (int index = 0; index < array.length(); index++) {
                    JSONObject object = array.getJSONObject(index);
                    // getBoolean throws when is_read is missing, which ends the loop, and the
                    // catch then sets the count to zero.
                    Boolean is_read = object.getBoolean("is_read");
                    if(!is_read){
                        tmpArray.put(object);
                    }

                    String notif_title = object.getString("notif_title");
                    // Cashback entries are checked whatever their read state. While the stored
                    // is_cashback_shown stays false, the dialog opens again on every call, that
                    // is, on each resume and each OK return from notifications.
                    if(notif_title.equals("CASHBACK")) {
                        Boolean is_cashback_shown = object.getBoolean("is_cashback_shown");
                        if(!is_cashback_shown) {
                            int cashbackId = object.getInt("id");
                            AppUtils.showCashbackDialog(HomeActivity.this, HomeActivity.this, notif_title, object.getString("notif_body"), cashbackId);
                        }
                    }
                }
                count = tmpArray.length();
            } catch (JSONException e) {
                e.printStackTrace();
                count = 0;
            }
        }

        // Index 4 is the fifth menu item; getItem throws if the bottom menu has fewer than five
        // items.
        int itemId = bottomNavigation.getMenu().getItem(4).getItemId();

        Boolean showUnreadCount = false;
        // getOrCreateBadge reuses the item's existing badge, so repeated calls update one badge
        // instead of adding more.
        BadgeDrawable badgeDrawable = bottomNavigation.getOrCreateBadge(itemId);
        // The badge is hidden at zero so no empty circle shows on the tab.
        if(count > 0){
            showUnreadCount = true;
        }
        badgeDrawable.setVisible(showUnreadCount);
        badgeDrawable.setNumber(count);
    }

    /**
     * Each return to the screen refreshes the badge and then queries the update state again. The
     * mandatory path resumes an immediate update that is still in progress; the flexible path
     * offers a restart if the download finished while the user was away. Exceptions from either
     * query are only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateNotificationBadge();
        try {
            if (mandatoryUpdate) {
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        // 3: developer triggered update in progress, 1: immediate update
                        if (appUpdateInfo.updateAvailability() == 3) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, HomeActivity.this, REQUEST_UPDATE_CODE);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }else {
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<AppUpdateInfo>() {

                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        // 11: downloaded
                        if (appUpdateInfo.installStatus() == 11) {
                            showUpdateSnackbar(HomeActivity.this);
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a short dynamic link whose deep link is the website's refer page carrying referCode,
     * then loads the share image and gives the image, the message and the link to
     * ShareBitmapTarget. A non-cancellable progress dialog covers the link request and is closed
     * on either outcome; a failed link shows an error toast. Example: with code AB12 the deep link
     * ends in /refer?referrer=AB12.
     */
    public final void shareReferral(String referCode, String referImage, String referMessage, int referCount) {
        final Dialog progressDialog = new Dialog(HomeActivity.this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        String website_url = getResources().getString(R.string.website_url);
        String deepLink = "https://" + website_url + "/refer?referrer=" + referCode;
        String path = AppConfig.LINK_DOMAIN_PREFIX;
        String app_package = "com.fennotro.edigital_pe";
        // Minimum app version for the link's Android parameters; installs older than this are sent
        // to the store when they open the link.
        int dynamic_link_version = 4;

        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        builder.setLink(Uri.parse(deepLink));
        builder.setDomainUriPrefix(path);

        // The Android parameters: package name "apn" and minimum version "amv".
        builder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder(app_package)
                .setMinimumVersion(dynamic_link_version).build());

        Task<ShortDynamicLink> task = builder.buildShortDynamicLink();
        // Passing the activity scopes the listener to it, so the library removes the listener when
        // the activity stops.
        task.addOnCompleteListener(HomeActivity.this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    progressDialog.dismiss();
                    Uri dynamicLink = task.getResult().getShortLink();

                    try {
                        String image = referImage;
                        // The server's refer_image value is appended to IMAGE_BASE_URL to form the
                        // address Picasso loads.
                        image = ApiUrls.IMAGE_BASE_URL + image;
                        // Each share replaces the field, so only the newest target is kept alive.
                        shareTarget = new ShareBitmapTarget(HomeActivity.this, referMessage, dynamicLink.toString());
                        Picasso.get().load(image).into(shareTarget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    String message = getResources().getString(R.string.failed_to_create_referral_link);
                    AppUtils.showToast(HomeActivity.this, MessageType.ERROR, message);
                }
            }
        });
    }

    /**
     * Does nothing when is_mandatory is false. Otherwise it shows a non-cancellable dialog: the
     * update button goes to RateAppDialogListener and the No button to ExitAfterDialogListener,
     * and back presses or outside taps cannot close it.
     */
    public void showUpdateDialog(boolean is_mandatory) {
        if (is_mandatory) {
            String title = getResources().getString(R.string.app_name);
            String message = getResources().getString(R.string.app_update_available);
            String yes = getResources().getString(R.string.update_now);
            RateAppDialogListener yesCallback = new RateAppDialogListener(HomeActivity.this);
            DialogButton positiveButton = new DialogButton(yes, R.drawable.ic_baseline_exit_to_app_24, yesCallback);

            String no = getResources().getString(R.string.no);
            ExitAfterDialogListener noCallback = new ExitAfterDialogListener(HomeActivity.this);
            DialogButton negativeButton = new DialogButton(no, R.drawable.ic_baseline_close_24, noCallback);

            boolean isCancelable = false;
            ConfirmDialog noBlurDialog = new ConfirmDialog(HomeActivity.this, title, message, isCancelable, positiveButton, negativeButton, -111, null);
            noBlurDialog.show();
        }
    }

    /**
     * VersionCheckTask's result: whether the store lists another version than the installed one.
     */
    public void onVersionChecked(boolean updateAvailable) {
        // The availability result is passed on as the mandatory flag, so any reported update
        // brings up the blocking dialog.
        showUpdateDialog(updateAvailable);
    }

    @Override
    public void onProfileLoaded(Boolean updateMenu){
        // invalidateOptionsMenu makes the system call onCreateOptionsMenu again, so the menu can
        // reflect the loaded profile.
        if(updateMenu){
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        try {
            if (appUpdateManager != null) {
                if(!mandatoryUpdate){
                    appUpdateManager.unregisterListener(installStateListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The session id, token and service list are held in static fields that do not survive
        // process death; saving them here lets onRestoreInstanceState put them back.
        savedInstanceState.putString("USER_ID", AppUtils.sessionCustomerId);
        savedInstanceState.putString("TOKEN", AppUtils.sessionToken);
        savedInstanceState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatusList);

        // The bottom bar's current item, centre icon, colours, visibility and badges.
        spaceNavigation.onSaveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_UPDATE_CODE1) {
            if (requestCode == REQUEST_CHECK_CODE && resultCode == RESULT_OK) {
                updateNotificationBadge();
            }
            if (requestCode == REQUEST_UPDATE_CODE) {
                // 1: in-app update failed
                if (resultCode != RESULT_OK && (resultCode == RESULT_CANCELED || resultCode == 1)) {
                    finish();
                }
            } else if (requestCode == REQUEST_TOKEN_CODE && resultCode == RESULT_OK) {
                new g8_2(this, this, this, Boolean.TRUE, 5).e();
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Yes closes the dialog, sends the user to the launcher, finishes this activity and ends the
     * process with System.exit, which also clears the static session fields. No only closes the
     * dialog. The dialog is non-cancellable, so only its two buttons close it.
     */
    public final void showExitDialog() {
        String title = getResources().getString(R.string.exit);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);
        String positive = getResources().getString(R.string.yes);
        AbstractDialog.OnClickListener positiveAction = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AbstractDialog actionDialog = (AbstractDialog) dialogInterface;
                actionDialog.dismiss();
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                System.exit(0);
            }
        };
        DialogButton positiveButton = new DialogButton(positive, R.drawable.ic_baseline_exit_to_app_24, positiveAction);

        String negative = getResources().getString(R.string.no);
        AbstractDialog.OnClickListener negativeAction = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AbstractDialog actionDialog = (AbstractDialog) dialogInterface;
                actionDialog.dismiss();
            }
        };
        DialogButton negativeButton = new DialogButton(negative, R.drawable.ic_baseline_close_24, negativeAction);

        boolean isCancelable = false;
        ConfirmDialog noBlurDialog = new ConfirmDialog(this, title, message, isCancelable, positiveButton, negativeButton, -111, null);
        noBlurDialog.show();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate and onStart, so code in those methods sees the static fields
        // before they are restored here; the cast matches the ArrayList stored under
        // SERVICE_STATUS.
        super.onRestoreInstanceState(savedInstanceState);
        AppUtils.sessionCustomerId = savedInstanceState.getString("USER_ID");
        AppUtils.sessionToken = savedInstanceState.getString("TOKEN");
        serviceStatusList = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.miWhatsappSupport) {
            requestType = whatsappRequest;
            new ApiRequest(HomeActivity.this, HomeActivity.this, ApiUrls.SUPPORT_URL, new HashMap<>(), HomeActivity.this, true).execute();
        } else if (item.getItemId() == R.id.action_notification) {
            Intent intent = new Intent(this, NotificationsActivity.class);
            startActivityForResult(intent, REQUEST_CHECK_CODE);
        }else if (item.getItemId() == R.id.miShare) {
            requestType = referRequest;
            new ApiRequest(HomeActivity.this, HomeActivity.this, ApiUrls.REFER_URL, new HashMap<>(), HomeActivity.this, true).execute();
        }else if (item.getItemId() == R.id.miUpgradetoPremium) {
            Intent intent = new Intent(HomeActivity.this, UpgradeToPremium.class);
            startActivityForResult(intent, REQUEST_TOKEN_CODE);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Locks the drawer closed against swipe gestures; no code in this class unlocks it again.
     */
    public void lockDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(whatsappRequest) == 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String whatsAppNo = responseObject.getString("whatsapp_support");
                    openWhatsApp(whatsAppNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (requestType.compareTo(referRequest) == 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String refer_code = responseObject.getString("refer_code");
                    // An empty refer_code means the account has no code and shows a warning;
                    // otherwise the referral quota decides whether to share.
                    if(refer_code.equals("")){
                        String error_message = getResources().getString(R.string.refer_code_not_generated_for_your_account);
                        AppUtils.showToast(HomeActivity.this, MessageType.WARNING, error_message);
                    }else {
                        JSONObject conditions = responseObject.getJSONObject("conditions");
                        String refer_image = conditions.getString("refer_image");
                        String refer_message = conditions.getString("refer_message");
                        String max_refer = conditions.getString("max_refer");
                        String refer_count = responseObject.getString("refer_count");

                        // A missing or non-numeric max_refer leaves 0, which blocks sharing, while
                        // a bad refer_count leaves 0, which allows it. Example: with a maximum of
                        // 5, a count of 4 shares and a count of 5 shows the exceeded toast.
                        int max_refer_count = 0;
                        try {
                            max_refer_count = Integer.parseInt(max_refer);
                        } catch (Exception ignored) {
                        }

                        int referCount = 0;
                        try {
                            referCount = Integer.parseInt(refer_count);
                        } catch (Exception ignored) {
                        }

                        if (referCount < max_refer_count) {
                            shareReferral(refer_code, refer_image, refer_message, referCount);
                        } else {
                            String error_message = getResources().getString(R.string.you_have_exceeded_max_referrals);
                            AppUtils.showToast(HomeActivity.this, MessageType.ERROR, error_message);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (requestType.compareTo(supportRequest) == 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String customerSupport = responseObject.getString("customer_support");
                    String whatsAppSupport = responseObject.getString("whatsapp_support");
                    String supportEmail = responseObject.getString("support_email");
                    // Only the first of several comma-separated numbers is shown, trimmed: "111,
                    // 222" shows "111".
                    if (customerSupport.contains(",")) {
                        String[] s = customerSupport.split(",");
                        customerSupport = s[0].trim();
                    }

                    LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                    View customView = inflater.inflate(R.layout.support_popup, null);
                    TextView tvCustomerSupport = customView.findViewById(R.id.tvCustomerSupport);
                    TextView tvWhatsAppSupport = customView.findViewById(R.id.tvWhatsAppSupport);
                    TextView tvSupportEmail = customView.findViewById(R.id.tvSupportEmail);
                    ImageView ivClose = customView.findViewById(R.id.ivClose);

                    tvCustomerSupport.setText(customerSupport);
                    tvWhatsAppSupport.setText(whatsAppSupport);
                    tvSupportEmail.setText(supportEmail);
                    // Tapping the WhatsApp number copies it through copyText.
                    tvWhatsAppSupport.setOnClickListener(new CopyTextClickListener(this, tvWhatsAppSupport));

                    // Screen bounds of the container, used to place the popup
                    Rect location = null;
                    int[] screenLocation = new int[2];
                    if (container != null) {
                        try {
                            container.getLocationOnScreen(screenLocation);
                            location = new Rect();
                            location.left = screenLocation[0];
                            location.top = screenLocation[1];
                            location.right = container.getWidth() + location.left;
                            location.bottom = container.getHeight() + location.top;
                        } catch (NullPointerException e) {
                            // location stays null
                        }
                    }

                    PopupWindow popupWindow = new PopupWindow(HomeActivity.this);
                    popupWindow.setContentView(customView);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // With TOP and LEFT gravity the x and y offsets are screen coordinates, so the
                    // popup's corner sits at the container's bottom-right screen corner.
                    popupWindow.showAtLocation(fabSupport, Gravity.TOP | Gravity.LEFT, location.right, location.bottom);
                    // The close icon dismisses the popup through PopupDismissClickListener.
                    ivClose.setOnClickListener(new PopupDismissClickListener(this, popupWindow));
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (requestType.compareTo(contactRequest) == 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String customerSupport = responseObject.getString("customer_support");
                    String whatsAppSupport = responseObject.getString("whatsapp_support");
                    String supportEmail = responseObject.getString("support_email");

                    if (customerSupport.contains(",")) {
                        String[] s = customerSupport.split(",");
                        customerSupport = s[0].trim();
                    }
                    // Opens the contacts insert screen with the WhatsApp number from this reply.
                    saveSupportContact(whatsAppSupport);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFlagsChanged(boolean view1, boolean view2, boolean view6) {
        if (!view1 && !view2 && !view6) {
            Intent intent = new Intent(this, MoneyTransferInstructions.class);
            startActivity(intent);
        } else {
            // This local shadows the requestType field, so the routing used by onResponse is left
            // unchanged.
            Integer requestType = 0;
            if (view1) {
                requestType = ViewType.VIEW_ONE;
            } else if (view2) {
                requestType = ViewType.VIEW_TWO;
            } else if (view6) {
                requestType = ViewType.VIEW_SIX;
            }

            Intent intent = new Intent(this, MoneyTransferRequest.class);
            intent.putExtra("Response", RequestTypes.moneyTransferResponse.toString());
            intent.putExtra("RequestType", requestType);
            startActivity(intent);
        }
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean upiStatus, Boolean upiAppsStatus, Boolean pgwStatus, Boolean iciciBank,
                                   Boolean collectPay, Boolean qr, String upiMessage, String upiAppMessage,
                                   String pgwMessage, String iciciBankMessage, Boolean paytm, String paytmMessage,
                                   Boolean vpa, String vpaMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.add_money_dialog, null);

        RoundRectView layoutUPI = view.findViewById(R.id.upi_layout);
        RoundRectView layoutBank = view.findViewById(R.id.bank_layout);
        RoundRectView layoutUPIApps = view.findViewById(R.id.upi_apps_layout);
        RoundRectView layoutETopUp = view.findViewById(R.id.payment_gateway_layout);
        RoundRectView layoutICICI = view.findViewById(R.id.icici_layout);
        RoundRectView layoutCollectPay = view.findViewById(R.id.collect_pay_request_layout);

        TextView UPIMessage = view.findViewById(R.id.tvUPIMsg);
        TextView BankMessage = view.findViewById(R.id.tvBankMsg);
        TextView UPIAppMessage = view.findViewById(R.id.tvUPIAppMsg);
        TextView ETopUpMessage = view.findViewById(R.id.tvPaymentGatewayMsg);
        TextView ICICIMessage = view.findViewById(R.id.tvICICIMsg);

        UPIMessage.setText(upiMessage);
        UPIAppMessage.setText(upiAppMessage);
        ETopUpMessage.setText(pgwMessage);
        ICICIMessage.setText(iciciBankMessage);

        if (upiStatus) {
            layoutUPI.setVisibility(View.VISIBLE);
        } else {
            layoutUPI.setVisibility(View.GONE);
        }

        if (upiAppsStatus) {
            layoutUPIApps.setVisibility(View.VISIBLE);
        } else {
            layoutUPIApps.setVisibility(View.GONE);
        }

        layoutETopUp.setVisibility(View.GONE);

        if (iciciBank) {
            layoutICICI.setVisibility(View.VISIBLE);
        } else {
            layoutICICI.setVisibility(View.GONE);
        }

        if (collectPay) {
            layoutCollectPay.setVisibility(View.VISIBLE);
        } else {
            layoutCollectPay.setVisibility(View.GONE);
        }

        alertDialogBuilder.setView(view);

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The window exists once create has run; the transparent background lets the rounded cards
        // show without the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        layoutUPI.setOnClickListener(new AddMoneyClickListener(this, alertDialog));
        layoutBank.setOnClickListener(new FundRequestClickListener(this, alertDialog));
        layoutUPIApps.setOnClickListener(new SelectUpiAppClickListener(this, alertDialog));
        layoutETopUp.setOnClickListener(new AddMoneyPgClickListener(this, alertDialog));
        layoutICICI.setOnClickListener(new AddMoneyIciciClickListener(this, alertDialog));
        layoutCollectPay.setOnClickListener(new CollectPayRequestClickListener(this, alertDialog));

        ViewUtils.setupViews(layoutUPI, layoutBank, layoutUPIApps, layoutETopUp, layoutICICI, layoutCollectPay);
    }

    /**
     * Puts the support number tapped in the support popup on the clipboard.
     */
    public final void copyText(String text) {
        // Replaces the current primary clip with the text under the label Support, then confirms
        // with a long toast.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Support", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Text copied to clipboard.", Toast.LENGTH_LONG).show();
    }

    public final void openWhatsApp(String whatsappSupport) {
        // The stored number gets 91 put in front of it: 9876543210 becomes phone=919876543210 in
        // the request.
        String url = "https://api.whatsapp.com/send?phone=91" + whatsappSupport;
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The chooser lets the user pick the app that opens the link instead of the system picking
        // a default.
        Intent chooser = Intent.createChooser(chat, "");
        startActivity(chooser);
    }

    /**
     * Opens the contacts insert screen with the number filled in as a work phone and the name set
     * to the app name plus Support. It records contact_save as true in contact_pref at once,
     * whether or not the user goes on to save; commit writes synchronously on the main thread.
     */
    public final void saveSupportContact(String whatsAppSupport) {
        Intent saveContact = new Intent(Intent.ACTION_INSERT);
        saveContact.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        saveContact.putExtra(ContactsContract.Intents.Insert.PHONE, whatsAppSupport)
                .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .putExtra(ContactsContract.Intents.Insert.NAME,  getResources().getString(R.string.app_name) + " Support");
        startActivity(saveContact);

        SharedPreferences sharedPreferences = getSharedPreferences("contact_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("contact_save", true);
        editor.commit();
    }
}
