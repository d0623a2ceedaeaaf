package com.zenlator.urdunews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenlator.urdunews.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: Robolectric launches the launcher activity, runs its main looper
 * and prints the rows of the feeds list and of the entries list. Not part of the test suite (its
 * name is not a test name); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so its loaders have already
        // been started when the loop below begins.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Loaders query on background threads: let them deliver to the main looper.
        for (int i = 0; i < 40; i++) {
            // 40 rounds of 50 ms give about 2 s in all. idle() runs only what has been posted so
            // far, and the sleep gives the background queries time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // A list makes child views for its rows only when it is laid out. A 1080 × 4000 px screen
        // leaves room for many rows to be printed.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        System.out.println("== " + activity.getTitle());
        print(root);
    }

    /**
     * Walks the view tree depth first and prints the rows each list has on screen. Views inside a
     * list are not walked again.
     */
    private static void print(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            // The expandable list is taken to be the feeds list, and any other list the entries
            // list.
            System.out.println(view instanceof ExpandableListView ? "-- feeds list" : "-- entries list");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                // Rows with no visible text, such as spacers, are not printed.
                if (row.length() > 0) {
                    System.out.println("  " + row.toString().trim());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Appends the text of each visible, non-empty TextView under the view, each followed by " | ".
     * After trim() a row reads like "title | 12:00 |".
     */
    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            row.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
