package com.elrivia.be;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivia.be.act.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

    /** Starts the backend stand-in once per JVM at the address ConstData reads. */
    public static void backend() {
        BackendServer.ensureStarted();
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
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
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
        tapDialog("同意");
        type(login, R.id.et_logon_account, DOCTOR);
        type(login, R.id.et_logon_password, PASSWORD);
        click(login, R.id.tv_logon_submit);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }
}
