/*
 * Checks the splash: it shows a waiting HUD and swallows the back key. Once the main looper runs
 * its pending work, it hides the HUD and starts MainEarthActivity.
 */
package zenberia.info.worldstreetview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenberia.info.worldstreetview.TestSupport.hudText;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void splashWaitsForTheAdThenOpensTheMap() {
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).create().start();
        StartupActivity splash = controller.get();
        assertEquals("请稍候...", hudText());
        // true means the key is consumed, so back can't leave the splash while it waits.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Runs the queued work that ends the wait.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(hudText());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainEarthActivity.class.getName(), next.getComponent().getClassName());
    }
}
