/*
 * Drives the About screen as a user reaches it: the main screen's menu item starts it, and
 * AboutActivity is built from that same intent. Three exits are then checked in order. The store
 * image opens a view intent, the share item wraps a text intent in a chooser, and back finishes
 * the activity.
 */
package com.melrizo.specialalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutMenuOpensTheLinksAndShareAndBackCloses() {
        // open() has already consumed the intents the main screen started at launch, so the next
        // started activity read here is the one the menu item started.
        MainActivity main = MainActivityTest.open();
        shadowOf(main).clickMenuItem(R.id.itmAbout);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        about.findViewById(R.id.imvGooglePlay).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", page.getDataString());

        shadowOf(about).clickMenuItem(R.id.itmShare);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.melrizo.specialalarm"));

        about.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(about.isFinishing());
    }
}
