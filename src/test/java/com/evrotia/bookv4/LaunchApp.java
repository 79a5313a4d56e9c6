/*
 * Runs a single smoke test that follows the launcher activity to whichever screen it starts next.
 * The test prints that screen's visible view tree and then its non-empty texts to standard output.
 * It fails only when the manifest has no launcher activity or when no next screen is started
 * within the polling window. dump and texts walk the same tree recursively, and each skips an
 * invisible view together with its whole subtree. idName turns view ids into resource names for
 * the dump.
 */
package com.evrotia.bookv4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.support.TestServer;

import static com.evrotia.bookv4.support.Screens.device;
import static com.evrotia.bookv4.support.Screens.run;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * Starts the app as a new user would: the server replacement on 127.0.0.1, the device's id
 * (Settings.Secure.ANDROID_ID, which Robolectric's device lacks), then the manifest's MAIN/LAUNCHER
 * activity under Robolectric; agrees to the permission dialog, waits for the activity the launcher goes
 * on to (the main screen) and prints what it shows.
 * Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @BeforeClass
    public static void startServer() throws Exception {
        // Only started here; the returned server is not kept, because this test reads nothing from
        // it.
        TestServer.get();
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        device("launch-device");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> launcher = Robolectric.buildActivity(cls, launch).setup();
        run(1_000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The agree button is looked up by resource name at run time. It is clicked only when a
        // dialog is actually showing.
        if (dialog != null && dialog.isShowing()) {
            View agree = dialog.findViewById(app.getResources().getIdentifier("permission_agree", "id", app.getPackageName()));
            agree.performClick();
        }
        Intent next = null;
        // Polls up to 100 times in steps of 100 ms, giving the launcher up to 10 s of emulated
        // time to start another activity.
        for (int i = 0; i < 100 && next == null; i++) {
            run(100);
            next = shadowOf(launcher.get()).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError(cls.getSimpleName() + " did not go on to another screen");
        Class<? extends Activity> mainCls =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Robolectric does not launch started activities itself, so the next screen is built from
        // the captured intent.
        ActivityController<? extends Activity> main = Robolectric.buildActivity(mainCls, next).setup();
        run(2_000);

        Activity activity = main.get();
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        out.append("=== ").append(app.getPackageName()).append(" launched ").append(cls.getName())
           .append(", went on to ").append(mainCls.getName()).append(" ===\n");
        dump(root, 0, out);
        out.append("=== visible texts ===\n");
        texts(root, out);
        System.out.print(out);
        System.out.flush();
    }

    private static void dump(View v, int depth, StringBuilder out) {
        // INVISIBLE and GONE views are both skipped, along with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Indents two spaces per level of depth.
        for (int i = 0; i < depth; i++) out.append("  ");
        out.append(v.getClass().getSimpleName());
        String id = idName(v);
        if (id != null) out.append(" #").append(id);
        if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText()).append('"');
        // Image views are marked by whether they hold a drawable.
        if (v instanceof ImageView) out.append(((ImageView) v).getDrawable() != null ? " [image]" : " [no image]");
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            out.append(" items=").append(((RecyclerView) v).getAdapter().getItemCount());
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Prints only non-empty texts, one per line, in depth-first order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    private static String idName(View v) {
        // Returns null for views without an id. An id that has no resource entry throws
        // NotFoundException and also yields null.
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
