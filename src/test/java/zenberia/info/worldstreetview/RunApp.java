/*
 * Walks the app from splash to map under Robolectric and prints each screen's views and every
 * request the test server received; it asserts nothing. The intent the splash starts is used to
 * build MainEarthActivity, and the main looper is then idled every 500 ms until the request count
 * stops changing.
 */
package zenberia.info.worldstreetview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start command (see README): runs the app from its launcher under Robolectric, with the
 * server stand-in running and ServerConfig pointed at it, follows it to the map screen and prints
 * what each screen shows. Not one of the tests: Surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        List<String> served = TestSupport.server().served;
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).create().start().get();
        print(splash);
        System.out.println("  HUD: " + TestSupport.hudText());

        shadowOf(Looper.getMainLooper()).idle();
        // The idle above ran the splash's pending step, which started the map with this intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainEarthActivity map = Robolectric.buildActivity(MainEarthActivity.class, next).setup().get();
        int count;
        // Ends only after a half-second with no new request, and never before the first request
        // arrives.
        do {
            count = served.size();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        } while (served.size() != count || count == 0);
        print(map);
        System.out.println("  tiles served:");
        for (String request : served) {
            System.out.println("    " + request);
        }
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Only views with an id above 0x7f000000 are printed, with that id's entry name and, for a
        // TextView, its text; other views are skipped but their children are still visited.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed on unchanged, so the output is a flat list in tree order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
