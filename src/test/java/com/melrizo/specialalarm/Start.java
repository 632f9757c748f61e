/*
 * Resolves the launcher activity through the package manager instead of naming it, then builds it
 * with the launcher intent through create, start and resume. It prints the action bar's title and
 * subtitle, followed by one line per text view in the content tree. main runs this single test
 * through JUnitCore and prints each failure's trace. It exits with 0 on success and 1 on any
 * failure.
 */
package com.melrizo.specialalarm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the manifest's MAIN/LAUNCHER activity on Robolectric, as Android would, and
 * prints what its screen shows. Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

        // The cast requires the launcher activity to be an AppCompatActivity with a support action
        // bar.
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        System.out.println(bar.getTitle() + " | " + bar.getSubtitle());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Depth-first, children in index order, so lines follow the layout's order; views that are
        // neither groups nor text views print nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints its hint marked (hint), and a disabled view gets [off].
            // getResourceEntryName needs each text view to carry an id.
            boolean empty = text.getText().length() == 0;
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                    + (empty ? "(hint) " + text.getHint() : text.getText())
                    + (view.isEnabled() ? "" : "  [off]"));
        }
    }
}
