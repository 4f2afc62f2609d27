/*
 * Drives the app through a scripted session inside one Robolectric test: start() prepares the
 * device, launches the launcher activity, then for each step from the "steps" property calls
 * perform, settle and show in that order. The activities list, the controllers map and the covered
 * set together act as a back stack: start(Intent) pushes a screen and stops the one under it,
 * settle starts what the app asked for, returns results through forResult and brings a covered
 * screen back once nothing else is pending. Lookups always go through front(), dialog() and
 * popups(), so a step reaches only what the top window shows, and show prints texts and writes
 * pictures numbered by shot.
 */
package com.fennotro.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: Robolectric creates the Application named in the manifest, then
 * this starts the stand-in server and the phone (Device: content providers, permissions allowed,
 * a GPS fix), launches the manifest's launcher activity, lets the main looper run and follows every
 * activity the app starts. Steps from the system property "steps" (separated by ';') drive the
 * screen in front: "id=text" types into a field, "click id" or "click 'Label'" clicks a view,
 * "check id" ticks a box, "back" presses Back (a dialog in front takes it), "restart" launches the app again in the same
 * process (saved preferences stay), "open Screen key=value" starts a screen by its intent. Steps find only shown
 * views, "id#2" the second of that id. After each step it prints the texts the screen shows and writes
 * a PNG of it (and of a dialog over it) to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /**
     * Every activity started, oldest first; finished ones stay in the list, which is why front()
     * skips them instead of simply taking the last entry.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Running count of pictures written, used as a two-digit file prefix so the files sort in the
     * order they were taken.
     */
    private int shot;

    /**
     * The whole session is one test: a step that throws anything other than ProcessExit ends it,
     * and the later steps never run.
     */
    @Test
    public void start() throws Exception {
        // Must come before launch, so the first screen already finds a reset server, granted
        // permissions and a location.
        Device.start();
        // Frames come as the phone's clock runs (SystemUi.settle), not on demand: Robolectric's default
        // moves the clock on for every frame asked for, so an endless one (a news ticker's marquee, a
        // cursor blink) kept the looper's idle() from ever ending.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        launch();
        // The first picture, numbered 00, shows the launcher screen before any step.
        show("start");
        String steps = System.getProperty("steps", "");
        // An empty property yields a single empty string, and ";;" yields empty pieces between
        // separators; both are skipped below.
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            try {
                perform(step);
            } catch (Device.ProcessExit exit) {
                // The app ended its process (a restart, a logout): what it started before that runs next.
                System.out.println("== " + exit.getMessage());
            }
            // Runs even after the app exited, so the screens it started before exiting still come
            // up and show reports them.
            settle();
            show(step);
        }
    }

    /**
     * Serves both the first start and the restart step: the launcher intent is pushed on top of
     * whatever screens are already in the list, and those screens are kept.
     */
    private void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        settle();
    }

    /** Each screen's lifecycle driver, and the screens stopped because another one covers them. */
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers = new java.util.HashMap<>();
    /**
     * A screen enters covered when start stops it and leaves it when settle resumes it, so each
     * covering pauses and stops a screen once and restarts it once.
     */
    private final java.util.Set<Activity> covered = new java.util.HashSet<>();

    /**
     * Builds the activity through create, start and resume (setup) with the given intent; a class
     * name that cannot be loaded turns into an IllegalStateException.
     */
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // covered.add is the last test, so it records the screen only when it will really be
            // stopped, and a screen that is already covered is not stopped a second time.
            if (!activities.isEmpty() && !front().isFinishing() && controllers.containsKey(front()) && covered.add(front())) {
                controllers.get(front()).pause().stop(); // as Android does to the screen the new one covers
            }
            org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            // The controller is kept per activity instance so settle can later restart and resume
            // exactly that screen.
            controllers.put(screen.get(), screen);
            activities.add(screen.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, then starts whatever the app asked to start, until nothing is left. */
    private void settle() {
        Application app = RuntimeEnvironment.getApplication();
        // At most 20 rounds, each starting at most one new screen or delivering results; after the
        // last round it returns even if more is pending, and the next step's settle picks it up.
        for (int round = 0; round < 20; round++) {
            // Twenty passes with a 50 ms sleep each let about a second of wall time pass per
            // round, so work from other threads, such as server replies, can reach the main
            // looper.
            for (int i = 0; i < 20; i++) {
                SystemUi.settle(activities);
                runDue();
                // The window views include dialogs and popups, not only activities, so their
                // scrolling moves on too.
                for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                    animate(window);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Results go back before the next start is read, so a caller can react to a result
            // within the same round.
            boolean delivered = deliverResults();
            // getNextStartedActivity consumes the intent, so each started intent is handled once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) { // another app's part: a share sheet, a dialer, a web page
                // For a chooser the printed action, type and data are those of the intent it
                // wraps, read from EXTRA_INTENT.
                Intent asked = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
                System.out.println("-> asked the phone: " + asked.getAction() + (asked.getType() == null ? "" : " " + asked.getType()) + (asked.getData() == null ? "" : " " + asked.getData()));
            }
            // Nothing inside the app to start: loop again if a result arrived, since the caller
            // may start a screen in reply; otherwise uncover the front screen once; otherwise
            // stop.
            if (next == null || next.getComponent() == null) {
                if (delivered) {
                    continue;
                }
                // front() has already skipped finished screens, so this is the highest live one;
                // remove returns false when it was never covered, as on the first launch.
                if (covered.remove(front()) && !front().isFinishing()) {
                    controllers.get(front()).restart().resume(); // the screen below comes back to the front
                    continue;
                }
                return;
            }
            System.out.println("-> started " + next.getComponent().getShortClassName());
            // The caller is read before start(next), which changes what front() returns.
            Activity caller = front();
            // Only peeked, not consumed, because the request may belong to a different intent than
            // the one started.
            ShadowActivity.IntentForResult request = shadowOf(caller).peekNextStartedActivityForResult();
            start(next);
            // filterEquals compares action, data, type, component and categories but not extras,
            // which ties the started intent to the pending request.
            if (request != null && request.intent.filterEquals(next)) {
                shadowOf(caller).getNextStartedActivityForResult();
                // startActivity goes through the same path with request code -1, so a negative
                // code means no result is wanted and nothing is queued.
                if (request.requestCode >= 0) {
                    // Stored as new screen, caller, request; the new screen is the last entry
                    // because start just appended it.
                    forResult.add(new Object[]{activities.get(activities.size() - 1), caller, next});
                }
            }
        }
    }

    /**
     * Runs the main looper's work that is due by the phone's clock when called, never past it: a
     * focused field's cursor blink reposts itself for ever, so an idle() that the clock outruns
     * never ends. The app may end its process inside a reply (a logout): what it started runs next.
     */
    private static void runDue() {
        // Reads the clock once, so tasks posted while this loop runs with a due time after that
        // moment wait for the next call.
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        long now = android.os.SystemClock.uptimeMillis();
        // Stops when the queue is empty, when the next task is due after that moment, or after
        // 100,000 tasks, which bounds tasks that keep posting work already due.
        for (int n = 0; n < 100_000 && !main.isIdle() && main.getNextScheduledTaskTime().toMillis() <= now; n++) {
            try {
                // Catching ProcessExit per task lets the other due tasks still run after the app
                // exits.
                main.runOneTask();
            } catch (Device.ProcessExit exit) {
                System.out.println("== " + exit.getMessage());
            }
        }
    }

    /** Moves scrolling animations on (a drawer sliding open), as each drawn frame does: nothing draws the windows here. */
    private static void animate(View view) {
        // Each call moves a Scroller-driven scroll one step; settle calls this once per pass for
        // every window's view tree.
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            animate(((ViewGroup) view).getChildAt(i));
        }
    }

    /** A screen started for a result, its caller and the request: the result goes back when the screen finishes. */
    private final List<Object[]> forResult = new ArrayList<>();

    /**
     * Hands back the result of each finished screen once, removing its entry, then runs due work
     * so the caller's onActivityResult effects happen; true tells settle to loop again.
     */
    private boolean deliverResults() {
        boolean delivered = false;
        for (java.util.Iterator<Object[]> it = forResult.iterator(); it.hasNext(); ) {
            Object[] started = it.next();
            Activity screen = (Activity) started[0];
            if (screen.isFinishing()) {
                it.remove();
                System.out.println("-> result of " + screen.getClass().getSimpleName() + " to " + started[1].getClass().getSimpleName());
                // The code and intent are whatever the finished screen set with setResult, passed
                // to the caller with the original request intent.
                shadowOf((Activity) started[1]).receiveResult((Intent) started[2], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                runDue();
                delivered = true;
            }
        }
        return delivered;
    }

    /**
     * Needs at least one started screen; when all are finishing it falls back to the newest one.
     */
    private Activity front() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return activities.get(activities.size() - 1);
    }

    /**
     * Where taps and text searches go: the window of a dialog over the front screen when one
     * shows, else the front screen's own.
     */
    private View root() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return front().getWindow().getDecorView();
    }

    /** The newest dialog when it shows over the screen in front (not over a screen another one covers), or null. */
    private Dialog dialog() {
        // Only the newest dialog is examined; an older one still showing beneath it is not found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.content.Context owner = dialog == null ? null : dialog.getContext();
        // Unwraps context wrappers such as a themed context until an activity or a plain context
        // is reached; a dialog whose chain leads to no activity counts as over the front screen.
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        return dialog != null && dialog.isShowing() && (!(owner instanceof Activity) || owner == front()) ? dialog : null;
    }

    private void perform(String step) {
        System.out.println("== step: " + step);
        // The phone's own steps are tried first and take precedence over every step below when
        // SystemUi.perform reports it handled them.
        if (SystemUi.perform(step, activities)) return; // the phone's steps: push, tap notification, home
        if (step.equals("back")) {
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.onBackPressed(); // Back closes the dialog in front first
            } else {
                front().onBackPressed();
            }
        } else if (step.equals("restart")) {
            // Pushes a new launcher screen on top; the older screens stay in the list under it.
            launch();
        } else if (step.startsWith("open ")) {
            // A screen by its intent, as a home tile builds it: "open recharge.DTHActivity" or
            // "open recharge.MobileActivity ServiceType=Postpaid-Mobile" (class under com.fennotro, string extras; true/false boolean ones, int:4 int ones).
            String[] parts = step.substring(5).trim().split(" ", 2);
            // The name after "open" is appended to the app's base package to form the class name.
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.fennotro." + parts[0]);
            // Pairs are separated by commas, not spaces: "A=1,B=true,C=int:2" gives a string extra
            // A of "1", a boolean B of true and an int C of 2; without a second part there are no
            // extras.
            for (String pair : parts.length > 1 ? parts[1].split(",") : new String[0]) {
                // Only the first '=' splits a pair, so a value may itself contain '='; a pair with
                // no '=' makes indexOf return -1 and substring throw.
                String key = pair.substring(0, pair.indexOf('=')).trim(), value = pair.substring(pair.indexOf('=') + 1).trim();
                if (value.matches("true|false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else if (value.matches("int:-?\\d+")) { // "AEPSService=int:4": an int extra
                    // substring(4) drops "int:", so "int:-3" becomes -3.
                    intent.putExtra(key, Integer.parseInt(value.substring(4)));
                } else {
                    intent.putExtra(key, value);
                }
            }
            start(intent);
        } else if (step.startsWith("server ")) { // an act of the outside world on the stand-in server (standin.Acts): "server deliver ORD10001"
            System.out.println("-> server " + (standin.Acts.perform(step.substring(7)) ? "did it" : "refused"));
        } else if (step.startsWith("rate ")) { // "rate ratingBar 4": sets a RatingBar as a tap on its stars does
            ((android.widget.RatingBar) find(step.split(" ")[1])).setRating(Float.parseFloat(step.split(" ")[2]));
        } else if (step.startsWith("menu ")) { // an options-menu item of the screen in front, by its id name
            shadowOf(front()).clickMenuItem(front().getResources().getIdentifier(step.substring(5).trim(), "id", front().getPackageName()));
        } else if (step.startsWith("click ") && clickListItem(step.substring(6).trim())) { // an entry of a drop-down list
            return;
        } else if (step.startsWith("click '") && clickGridItem(step.substring(6).trim().replace("'", ""))) { // a tile of a grid on the screen
            return;
        } else if (step.startsWith("click ")) {
            find(step.substring(6).trim()).performClick();
        } else if (step.startsWith("check ")) {
            ((Checkable) find(step.substring(6).trim())).setChecked(true);
        } else if (step.startsWith("tap ")) { // a finger down and up on the end of a view (a field's end icon)
            // Found by id or quoted text, like any other step target.
            View view = find(step.substring(4).trim());
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                // Aims one pixel inside the view's right edge at half its height, with down and up
                // sent back to back.
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() - 1, at[1] + view.getHeight() / 2f, 0));
            }
        } else if (step.contains("=")) {
            // Only the first '=' separates the id from the text, so the typed text may contain
            // '='.
            int eq = step.indexOf('=');
            EditText field = (EditText) find(step.substring(0, eq).trim());
            field.requestFocus(); // the user taps into the field first
            field.setError(null); // typing clears the field's error, unless the app sets a new one for the new text
            // The text goes through Inbox.fill before it is set.
            field.setText(Inbox.fill(step.substring(eq + 1)));
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** Taps the entry of a drop-down list (a popup's list, e.g. an AutoCompleteTextView's) that shows the quoted text; false when there is none. */
    private boolean clickListItem(String name) {
        // An AutoCompleteTextView suggestion on the front screen wins over any dialog or popup
        // list.
        if (name.startsWith("'") && completeWith(front().getWindow().getDecorView(), name.replace("'", ""))) {
            return true;
        }
        // Only when a dialog is in front, that is when root() is not the front screen's decor
        // view.
        View row = name.startsWith("'") && root() != front().getWindow().getDecorView() ? gridText(root(), name.replace("'", "")) : null; // an entry of a dialog's list
        // Walks up to the first clickable ancestor or to the direct child of an AdapterView,
        // whichever comes first.
        while (row != null && !row.isClickable() && !(row.getParent() instanceof android.widget.AdapterView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        if (row != null && row.isClickable()) { // a tile that has its own click listener
            return row.performClick();
        }
        if (row != null && row.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            // performClick returns true only when a listener ran; otherwise the list's item click
            // is fired as a tap on a plain row would be.
            if (!row.hasOnClickListeners() || !row.performClick()) { // a row with its own listener takes the tap itself
                list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
            }
            return true;
        }
        // Last come popup windows such as a spinner's list, where only the row under the
        // AdapterView counts and clickability is ignored.
        for (View window : popups()) {
            View item = name.startsWith("'") ? gridText(window, name.replace("'", "")) : null;
            while (item != null && !(item.getParent() instanceof android.widget.AdapterView)) {
                item = item.getParent() instanceof View ? (View) item.getParent() : null;
            }
            if (item != null) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return true;
            }
        }
        return false;
    }

    /** Taps the entry of a grid or list on the screen (an item that is not clickable itself) that shows the text, as a tap on it does; false when there is none. */
    private boolean clickGridItem(String text) {
        // Measures and lays out the root at its current size before searching, so an
        // adapter-backed grid has made its tiles and gridText can find them.
        View root = root();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom()); // a grid fills its tiles when laid out
        View item = gridText(root, text);
        // When the dialog in front has no such text, the screen under it is searched as well.
        if (item == null && root != front().getWindow().getDecorView()) { // the screen under an empty dialog
            item = gridText(front().getWindow().getDecorView(), text);
        }
        // Stops at a clickable view or at the direct child of a list or grid.
        while (item != null && !item.isClickable() && !(item.getParent() instanceof android.widget.AbsListView)) {
            item = item.getParent() instanceof View ? (View) item.getParent() : null;
        }
        // False when nothing matched or the match is clickable by itself, leaving the step to the
        // plain click path that performs a click on the found view.
        if (item == null || item.isClickable()) {
            return false;
        }
        android.widget.AbsListView grid = (android.widget.AbsListView) item.getParent();
        int position = grid.getPositionForView(item);
        grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
        return true;
    }

    /**
     * Depth-first, first match in child order; the shown text is trimmed and case is ignored, and
     * unlike find no size is required, while an invisible view hides its whole subtree.
     */
    private static View gridText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = gridText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A suggestion of an AutoCompleteTextView on screen, chosen as a tap on it in the field's list does. */
    private static boolean completeWith(View view, String text) {
        // Adapter items are compared through String.valueOf, so they match by their toString text,
        // ignoring case.
        if (view instanceof android.widget.AutoCompleteTextView && ((android.widget.AutoCompleteTextView) view).getAdapter() != null) {
            android.widget.AutoCompleteTextView field = (android.widget.AutoCompleteTextView) view;
            for (int i = 0; i < field.getAdapter().getCount(); i++) {
                if (text.equalsIgnoreCase(String.valueOf(field.getAdapter().getItem(i)))) {
                    // Passing false keeps the field from filtering again and opening its
                    // drop-down.
                    field.setText(text, false); // the list's own tap: the text, then the field's item listener
                    if (field.getOnItemClickListener() != null) {
                        // A new list on the same adapter is passed as the parent, so a listener
                        // that calls parent.getItemAtPosition gets the chosen item; the row view
                        // passed is null.
                        android.widget.ListView list = new android.widget.ListView(field.getContext()); // the drop-down's list, which listeners read the item from
                        list.setAdapter(field.getAdapter());
                        field.getOnItemClickListener().onItemClick(list, null, i, field.getAdapter().getItemId(i));
                    }
                    field.dismissDropDown();
                    return true;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (completeWith(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The popup windows (a spinner's list, a field's error) shown over the screen in front or its dialog, not over a covered screen. */
    private List<View> popups() {
        // Popups are recognised by the PopupDecorView class name of their window view and kept
        // only when their window token is that of the front dialog or of the front screen.
        List<View> popups = new ArrayList<>();
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            // Window views added through the window manager carry WindowManager.LayoutParams,
            // whose token names the window they belong to.
            android.os.IBinder token = ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).token;
            if (window.getClass().getSimpleName().equals("PopupDecorView") && token != null
                    && (token == root().getWindowToken() || token == front().getWindow().getDecorView().getWindowToken())) {
                popups.add(window);
            }
        }
        return popups;
    }

    /** A view by its id name, or by its text when the name is quoted. */
    private View find(String name) {
        // A quoted name searches only root(), not popups: first for a match that is clickable or
        // has a clickable ancestor, then for any match.
        if (name.startsWith("'")) {
            View view = findText(root(), name.replace("'", ""), true); // the view that takes a tap before a text that takes none (a dialog's title)
            if (view == null) {
                view = findText(root(), name.replace("'", ""), false); // a dialog in front takes the touch: the screen behind gets none
            }
            if (view == null) {
                throw new IllegalArgumentException("no view shows " + name);
            }
            return view;
        }
        Activity activity = front();
        // Counting starts at 1 over popups then root for the app's ids, then the same for the
        // platform's ids; a suffix after '#' that is not a number throws NumberFormatException.
        int nth = name.contains("#") ? Integer.parseInt(name.substring(name.indexOf('#') + 1)) : 1; // "txtParameter#2": the second shown view of that id
        name = name.contains("#") ? name.substring(0, name.indexOf('#')) : name;
        List<View> shown = new ArrayList<>();
        for (String pkg : new String[]{activity.getPackageName(), "android"}) { // then the platform's own, e.g. a SearchView's search_src_text
            // getIdentifier gives 0 when that package has no such name, and that package is then
            // skipped.
            int id = activity.getResources().getIdentifier(name, "id", pkg);
            if (id == 0) {
                continue;
            }
            for (View window : popups()) { // a popup window over the screen first
                withId(window, id, shown);
            }
            withId(root(), id, shown); // a dialog in front takes the touch: the screen behind gets none
        }
        if (shown.size() < nth) {
            throw new IllegalArgumentException("no shown view with id " + name + (nth > 1 ? " #" + nth : ""));
        }
        return shown.get(nth - 1);
    }

    /** The views of that id that the user sees (they and their parents are visible, they have a size), in layout order. */
    private static void withId(View view, int id, List<View> found) {
        // An invisible or gone view cuts off its whole subtree, while a matching view still has
        // its children searched.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && sized(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            withId(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private View findText(View view, String text, boolean clickable) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A TextView matches by its trimmed text and any other view by its content description,
        // both ignoring case.
        if ((view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())
                || !(view instanceof TextView) && text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) // a button without a word, by what it says to a screen reader
                && (!clickable || clickableParent(view).isClickable())) {
            // Returns the match when it is clickable, else its nearest clickable ancestor or
            // itself when none is, so the tap goes where a listener is; a match without a parent
            // view is returned as it is.
            View found = view.isClickable() || !(view.getParent() instanceof View) ? view : clickableParent(view);
            // Returning null for a zero-size match lets the caller's loop go on to the later
            // siblings.
            return sized(found) ? found : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A view of no size on screen is there for no finger, as a hidden one is not. */
    private static boolean sized(View view) {
        return view.getWidth() > 0 && view.getHeight() > 0;
    }

    /**
     * Returns the first clickable view going up from the given one, or the given view itself when
     * nothing up to the root is clickable.
     */
    private View clickableParent(View view) {
        View v = view;
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v != null && v.isClickable() ? v : view;
    }

    private void show(String label) throws Exception {
        // Prints the front screen and writes its picture, then the dialog over it, then popup
        // texts without pictures, then the latest toast, which keeps being reported after later
        // steps until another toast replaces it.
        Activity activity = front();
        System.out.println("== screen: " + activity.getClass().getSimpleName() + " (after " + label + ")");
        printTexts(activity.getWindow().getDecorView(), "  ");
        write(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("== dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
            write(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
        }
        for (View window : popups()) { // a popup window over the screen
            System.out.println("== popup:");
            printTexts(window, "  ");
        }
        CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("== latest toast: " + toast);
        }
    }

    private void printTexts(View view, String indent) {
        // getGlobalVisibleRect is false for a view wholly clipped or scrolled out of sight, so
        // neither it nor its children are printed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An id with a zero top byte is not a resource id (such as one from
            // View.generateViewId), so no name is looked up for it and no prefix is printed.
            String id = view.getId() == View.NO_ID || (view.getId() >>> 24) == 0 ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            String text = textView.getText().toString();
            // An empty field shows its hint in brackets, and a check box or switch gets "[x] " or
            // "[ ] " before its text.
            if (text.isEmpty() && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (view instanceof android.widget.CompoundButton) {
                text = (((Checkable) view).isChecked() ? "[x] " : "[ ] ") + text;
            }
            if (!text.isEmpty()) {
                // Newlines are flattened so each text stays on one output line.
                System.out.println(indent + id + text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private void write(View view, String name) throws Exception {
        // A view of zero size gives no picture, and the counter does not move.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing goes into the bitmap directly; the native graphics mode set on the class renders
        // real pixels.
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names such as "03-" followed by the activity's simple name, with "-dialog" for a
        // dialog's picture; a screen and its dialog get consecutive numbers.
        File file = new File(dir, String.format("%02d-%s.png", shot++, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + file.getPath() + ")");
    }
}
