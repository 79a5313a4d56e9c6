package com.evrotia.bookv4.support;

import static com.evrotia.bookv4.support.Screens.run;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

/** What the tests read from and type into the screens. */
public final class Views {
    private Views() {
    }

    /**
     * The view must be a TextView with this id: another type fails the cast, and a missing id
     * gives null.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types into an edit box the user tapped (Robolectric keeps the activity's focus in its shadow). */
    public static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(text);
    }

    /** Lets the app run until done, at most maxMillis. */
    public static void until(BooleanSupplier done, long maxMillis) throws InterruptedException {
        // The check runs before each 100 ms step, so an already true condition returns at once.
        // Running out of time returns silently, so the caller must assert afterwards.
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 100) {
            run(100);
        }
    }

    /** Whether a TextView under v shows text (as part of its own). */
    public static boolean shows(View v, String text) {
        // Substring match, so "5" also matches "15". Use withText for an exact match.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first TextView under root showing this text, or null. */
    public static View withText(View root, String text) {
        // Exact match, searched depth-first in child order, so the first match in layout order
        // wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (child of a list view) showing the text, or null. */
    public static View row(View v, String text) {
        View row = withText(v, text);
        // Climbs from the TextView to the list's direct child, the row a click or swipe acts on.
        while (row != null && !(row.getParent() instanceof RecyclerView || row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The list position of the first item (not header or footer) showing the text, or -1. */
    public static int position(ListView list, String text) {
        // Skips the header and footer slots, so the result is an adapter position that already
        // counts the headers.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Each item's view is built fresh from the adapter, so items scrolled off screen are
            // found too.
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }
}
