package com.elrivia.be;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrivia.be.act.LoginActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the program the way its user does, for the tests: starts the backend stand-in, starts screens
 * from the intents the program itself sends, taps and types, and lets background work land on the main
 * thread.
 */
public final class Program {
    /** The seeded doctor account of stubs/backend/seed.json. */
    public static final String DOCTOR = "13800138000";
    public static final String PASSWORD = "Elrivia2024";

    private Program() {
    }

    private static Object testApp;
    private static final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    /**
     * Starts the backend stand-in once per JVM at the address ConstData reads; each test (a new
     * Application) starts from the seeded data.
     */
    public static void backend() {
        BackendServer.ensureStarted();
        if (testApp != RuntimeEnvironment.getApplication()) {
            testApp = RuntimeEnvironment.getApplication();
            BackendServer.reset();
            // The screens of the test before end, as the system ends them, so that none of them
            // still listens to the app's events.
            for (int i = screens.size() - 1; i >= 0; i--) {
                try {
                    screens.get(i).pause().stop().destroy();
                } catch (RuntimeException alreadyGone) {
                    // finished by the app itself, or never resumed
                }
            }
            screens.clear();
        }
    }

    /** Runs what is queued on the main thread, lets background work finish, and runs what it posted. */
    public static void settle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        settle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle();
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Creates, starts and resumes a screen from an intent, as the system does. */
    public static <A extends Activity> A start(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        A activity = controller.get();
        settle();
        return activity;
    }

    public static <A extends Activity> A start(Class<A> screen) {
        return start(screen, new Intent());
    }

    /** Starts the screen that `from` asked the system to open last; fails when it opened none. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(Activity from) {
        Intent intent = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            intent = i;
        }
        assertNotNull("no screen was opened from " + from.getClass().getSimpleName(), intent);
        try {
            return (A) start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen `from` opened last, without starting it. */
    public static Intent opened(Activity from) {
        Intent intent = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            intent = i;
        }
        return intent;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        settle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        settle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view showing `label` in the dialog shown last. */
    public static void tapDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        View view = find(dialog.getWindow().getDecorView(), label);
        assertNotNull("no \"" + label + "\" in the dialog", view);
        view.performClick();
        settle();
    }

    /** The visible view whose text is `label`, or null. */
    public static View find(View root, String label) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text the screen shows now, one per line. */
    public static String texts(Activity activity) {
        StringBuilder all = new StringBuilder();
        collect(activity.getWindow().getDecorView(), all);
        return all.toString();
    }

    /** Lets the frames due now run (lists lay out their rows on a frame), then settles. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
    }

    /**
     * Scrolls what scrolls around `view` until the view shows, as a finger does, and fails unless the whole
     * view then lies within its window; returns it, to be tapped.
     */
    public static <V extends View> V reach(V view) {
        frame();
        assertTrue("not shown: " + view, view.isShown());
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        frame();
        Rect shown = new Rect();
        boolean whole = view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight()
                && shown.top >= 0 && shown.bottom <= view.getRootView().getHeight();
        assertTrue("out of reach: " + (view instanceof TextView ? ((TextView) view).getText() : view) + " shows " + shown, whole);
        return view;
    }

    /** reach() for the view showing `label` under `root`. */
    public static View reach(View root, String label) {
        frame();
        View view = find(root, label);
        assertNotNull("no \"" + label + "\" shown", view);
        return reach(view);
    }

    /** The root views of the shown windows, newest first (popups and dialogs before the screens under them). */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            java.lang.reflect.Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> views = new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
            Collections.reverse(views);
            // leave out the windows of closed screens (and their dialogs), which the host keeps attached
            java.lang.reflect.Field w = Class.forName("com.android.internal.policy.DecorView").getDeclaredField("mWindow");
            w.setAccessible(true);
            views.removeIf(v -> {
                try {
                    Object window = w.getDeclaringClass().isInstance(v) ? w.get(v) : null;
                    android.content.Context c = window == null ? null : ((android.view.Window) window).getContext();
                    while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                        c = ((android.content.ContextWrapper) c).getBaseContext();
                    }
                    return c instanceof Activity && ((Activity) c).isFinishing();
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            return views;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps the visible view showing `label` in the newest window that has one, as a finger does: the nearest
     * clickable view around it, or its row when it sits in a list.
     */
    public static void tap(String label) {
        frame();
        View view = null;
        for (View root : windows()) {
            if ((view = find(root, label)) != null) {
                break;
            }
        }
        assertNotNull("no \"" + label + "\" shown", view);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                frame();
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                frame();
                return;
            }
        }
        throw new AssertionError("\"" + label + "\" can't be tapped");
    }

    /** Every text a window (or any view) shows now, one per line; e.g. texts(windows().get(0)) for a popup. */
    public static String texts(View root) {
        frame();
        StringBuilder all = new StringBuilder();
        collect(root, all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** Logs in with the seeded doctor through the login screen and returns the screen it opens. */
    public static <A extends Activity> A login() {
        backend();
        LoginActivity login = start(LoginActivity.class);
        if (ShadowDialog.getLatestDialog() != null) {
            // the agreement is asked once per JVM: the app keeps the answer in a static
            tapDialog("同意");
        }
        type(login, R.id.et_logon_account, DOCTOR);
        type(login, R.id.et_logon_password, PASSWORD);
        click(login, R.id.tv_logon_submit);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Logs in with another account through the login screen and returns the screen it opens. */
    public static <A extends Activity> A login(String account, String password) {
        backend();
        boolean agreementAsked = BWApplication.isNoProtocol();
        LoginActivity login = start(LoginActivity.class);
        if (agreementAsked) {
            tapDialog("同意");
        }
        type(login, R.id.et_logon_account, account);
        type(login, R.id.et_logon_password, password);
        click(login, R.id.tv_logon_submit);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Taps the view showing `label` under `root`, or the nearest of its parents that takes taps. */
    public static void tap(View root, String label) {
        View view = find(root, label);
        assertNotNull("no \"" + label + "\" shown", view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    public static void tap(Activity activity, String label) {
        tap(activity.getWindow().getDecorView(), label);
    }

    /** What the popup window shown last holds (fails when none is showing). */
    public static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup shown", window);
        assertTrue("the popup is closed", window.isShowing());
        return window.getContentView();
    }

    /** The user is back on `below` after `top` closed (closes it by the back key if it is still open). */
    public static void back(Activity below, Activity top) {
        if (!top.isFinishing()) {
            top.onBackPressed();
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
        settle();
    }

    /** Like back(), for a screen `below` started for a result: the result `top` set reaches `below` first. */
    public static void result(Activity below, Activity top) {
        if (!top.isFinishing()) {
            top.onBackPressed();
        }
        shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
        settle();
    }

    /**
     * The rows of a list (AdapterView or RecyclerView) as its adapter draws them, each row's texts joined by
     * " | ", also when the list itself has no room to lay them out.
     */
    public static List<String> rows(View list) {
        frame();
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(list)) {
            StringBuilder all = new StringBuilder();
            collect(row, all);
            rows.add(all.toString().trim().replace("\n", " | "));
        }
        return rows;
    }

    /** Taps the first row of a list whose texts include `label` (a list's item click, or the view that takes taps there). */
    public static void tapRow(View list, String label) {
        List<String> rows = rows(list);
        List<View> views = rowViews(list);
        for (int i = 0; i < rows.size(); i++) {
            if ((" | " + rows.get(i) + " | ").contains(" | " + label + " | ")) {
                if (list instanceof AdapterView && ((AdapterView<?>) list).getOnItemClickListener() != null) {
                    ((AdapterView<?>) list).performItemClick(views.get(i), i, ((AdapterView<?>) list).getItemIdAtPosition(i));
                } else {
                    tap(views.get(i), label);
                }
                frame();
                return;
            }
        }
        throw new AssertionError("no row \"" + label + "\" in " + rows);
    }

    /** The row views of a list (AdapterView or RecyclerView), made by its adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<View> rowViews(View list) {
        List<View> views = new ArrayList<>();
        if (list instanceof AdapterView) {
            android.widget.Adapter adapter = ((AdapterView<?>) list).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                views.add(adapter.getView(i, null, (ViewGroup) list));
            }
        } else if (list instanceof androidx.recyclerview.widget.RecyclerView) {
            // lays the list out at a full height (its rows then know their positions), then reads its rows
            View root = list.getRootView();
            int width = list.getWidth() > 0 ? list.getWidth() : root.getWidth();
            list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 20000);
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                views.add(((ViewGroup) list).getChildAt(i));
            }
        }
        return views;
    }
}
