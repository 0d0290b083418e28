package zenberia.info.worldstreetview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StreetViewServer;

/** Shared by the tests: one server stand-in for the whole run, and waiting on the main looper. */
final class TestSupport {
    private static StreetViewServer server;

    static synchronized StreetViewServer server() throws Exception {
        if (server == null) {
            server = new StreetViewServer();
            server.startForApp();
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The requests served since the mark, as path?query. */
    static List<String> servedSince(int mark) throws Exception {
        List<String> served = server().served;
        synchronized (served) {
            return new ArrayList<>(served.subList(mark, served.size()));
        }
    }

    /** The text the HUD shows, or null when no dialog is showing. */
    static String hudText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private TestSupport() {
    }
}
