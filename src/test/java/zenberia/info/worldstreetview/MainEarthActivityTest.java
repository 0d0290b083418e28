/*
 * Robolectric tests that drive MainEarthActivity and its EarthFragment end to end against the
 * local test server, judging behaviour by the request paths the server receives. Each test records
 * mark, the number of requests served so far, and awaitServed looks only at later requests, so an
 * earlier fetch can't satisfy a later check. The @Before step prepares caches, storage and
 * location permissions before the activity is built, because startup clears the caches and
 * registers location listeners.
 */
package zenberia.info.worldstreetview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenberia.info.worldstreetview.TestSupport.awaitServed;
import static zenberia.info.worldstreetview.TestSupport.hudText;
import static zenberia.info.worldstreetview.TestSupport.server;
import static zenberia.info.worldstreetview.TestSupport.servedSince;
import static zenberia.info.worldstreetview.TestSupport.tileAt;
import static zenberia.info.worldstreetview.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import zenberia.info.worldstreetview.api.CacheCleaner;
import zenberia.info.worldstreetview.config.PrefsStore;
import zenberia.info.worldstreetview.model.PanoInfo;

@RunWith(RobolectricTestRunner.class)
public class MainEarthActivityTest {
    private MainEarthActivity activity;
    private int mark;

    @Before
    public void startMap() throws Exception {
        // Brings the server up before the activity is built, so its first tile requests get
        // answers.
        server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Files startup cleanup must delete; createNewFile returning true shows they weren't there
        // before.
        assertTrue(new File(app.getCacheDir(), "old.tmp").createNewFile());
        assertTrue(new File(app.getExternalCacheDir(), "old.tmp").createNewFile());
        // Counted before the activity exists, so its first tile loads fall after mark.
        mark = server().served.size();
        // setup() takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(MainEarthActivity.class).setup().get();
    }

    private View map() {
        return activity.findViewById(R.id.fragment);
    }

    private void touch(int action, float x, float y) {
        // Both event times are now and the meta state is 0; dispatch delivers it to the fragment's
        // map view.
        map().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void tapMapCentre() {
        // DOWN and UP at the same point never pass touch slop, so the fragment sees a tap.
        touch(MotionEvent.ACTION_DOWN, map().getWidth() / 2f, map().getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, map().getWidth() / 2f, map().getHeight() / 2f);
    }

    private EarthFragment earth() {
        return (EarthFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void startClearsCachesAndLoadsTilesThatZoomAndDragMove() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(new File(app.getCacheDir(), "old.tmp").exists());
        assertFalse(new File(app.getExternalCacheDir(), "old.tmp").exists());
        // With no external cache directory the cleaner reports false instead of throwing.
        assertFalse(CacheCleaner.clearAppCache(new ContextWrapper(app) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        }));
        // Start zoom is 2; lat/lng 0,0 lies in the first tile loaded.
        awaitServed(mark, tileAt("m", 0, 0, 2));

        // Zoom 2→3→4→3→2. Each change evicts the previous zoom's bitmaps, so returning to 2 must
        // fetch its tiles again, which the new mark proves.
        activity.findViewById(R.id.zoomInBtn).performClick();
        awaitServed(mark, tileAt("m", 0, 0, 3));
        activity.findViewById(R.id.zoomInBtn).performClick();
        activity.findViewById(R.id.zoomOutBtn).performClick();
        activity.findViewById(R.id.zoomOutBtn).performClick();
        mark = server().served.size();
        awaitServed(mark, tileAt("m", 0, 0, 2));

        // Zoomed to 4, the view holds tiles 6 to 9 across; dragging right by 300 pixels brings 5 in.
        activity.findViewById(R.id.zoomInBtn).performClick();
        activity.findViewById(R.id.zoomInBtn).performClick();
        awaitServed(mark, tileAt("m", 0, 0, 4));
        assertFalse(servedSince(mark).contains("/maps/vt?lyrs=m&x=5&y=8&z=4"));
        // 300 pixels is far past touch slop; at heading 0 the centre moves 300 world pixels west,
        // so column 5 enters on the left.
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_MOVE, 310, 200);
        touch(MotionEvent.ACTION_UP, 310, 200);
        awaitServed(mark, "/maps/vt?lyrs=m&x=5&y=8&z=4");
    }

    @Test
    public void rotationRebuildsTheMapAndKeepsTheProcess() {
        // recreate() tears the activity down and builds it again, as a rotation does.
        MainEarthActivity rebuilt = Robolectric.buildActivity(MainEarthActivity.class).setup().recreate().get();
        assertTrue(rebuilt.findViewById(R.id.fragment).isShown());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        LocationManager locations = (LocationManager) rebuilt.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(2, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void chosenLayerReloadsTheBaseTiles() throws Exception {
        // The layer button opens settings for a result with code 10003; its intent then starts a
        // real SettingsActivity.
        activity.findViewById(R.id.layerBtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10003, request.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        // With nothing stored, the first layer is preselected, matching the fragment's default.
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.layer0)).isChecked());

        settings.findViewById(R.id.layer2).performClick();
        // The choice is stored at once and the result set to RESULT_OK.
        assertEquals("2", PrefsStore.getPref(settings, "CURRENT_MAP_LAYER"));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Handing the result back makes the map reread the layer; "2" selects layer code y.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        awaitServed(mark, tileAt("y", 0, 0, 2));
    }

    @Test
    public void locateFliesToTheLastFixOnlyOnceThereIsOne() throws Exception {
        activity.findViewById(R.id.imageButton).performClick();
        // Gives any fly-to time to request tiles before checking that none at zoom 16 came.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(servedSince(mark).stream().anyMatch(path -> path.endsWith("z=16")));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9055);
        fix.setLongitude(116.3976);
        fix.setTime(System.currentTimeMillis());
        // A GPS location stamped now goes to the registered listeners; idling the looper runs
        // their callbacks.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.imageButton).performClick();
        // The locate fly-to uses a height of 500 m, which gives zoom 16.
        awaitServed(mark, tileAt("m", 39.9055, 116.3976, 16));
    }

    @Test
    public void mapReportsItsHeadingToTheCompass() {
        // Heading 90 passes through flyTo to rotateCompass, which turns the compass button.
        earth().flyTo(48.8584, 2.2945, 500, 90, 0, 1.0);
        assertEquals(90f, activity.findViewById(R.id.compassBtn).getRotation(), 0.01f);
    }

    @Test
    public void streetViewButtonTogglesIconAndCoverageTiles() throws Exception {
        ImageButton button = activity.findViewById(R.id.streetViewBtn);
        button.performClick();
        // The button's drawable shows whether the overlay is on.
        assertEquals(R.mipmap.street_view_blue, shadowOf(button.getDrawable()).getCreatedFromResId());
        awaitServed(mark, tileAt("svv", 0, 0, 2));

        button.performClick();
        assertEquals(R.mipmap.street_view_gray, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Mark reset after turning the overlay off: after the zoom to 3, base tiles must come and
        // svv tiles mustn't.
        mark = server().served.size();
        activity.findViewById(R.id.zoomInBtn).performClick();
        awaitServed(mark, tileAt("m", 0, 0, 3));
        assertFalse(servedSince(mark).stream().anyMatch(path -> path.contains("lyrs=svv") && path.endsWith("z=3")));
    }

    @Test
    public void tapWithStreetViewOnOpensTheNearestPanoAndReturnRefreshes() throws Exception {
        activity.findViewById(R.id.streetViewBtn).performClick();
        // At 0,0 the lookup finds no pano, so the HUD shows its not-found text and nothing starts.
        tapMapCentre();
        waitFor(() -> "未找到街景".equals(hudText()));

        // Near the long-id pano only: the cbk lookup finds nothing and the GPS API answers.
        earth().flyTo(48.856, 2.298, 500, 0, 0, 1.0);
        tapMapCentre();
        // The lookup runs on its own thread, so the test polls until the activity start is
        // recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, request.requestCode);
        assertEquals(StreetViewActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("AF1QipEiffelTowerChampDeMarsSide", ((PanoInfo) request.intent.getSerializableExtra("panoInfo")).getId());

        mark = server().served.size();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        // Returning from street view refetches the map's tiles, so the zoom-16 tile at that spot
        // is served again after the new mark.
        awaitServed(mark, tileAt("m", 48.856, 2.298, 16));
    }

    @Test
    public void backAsksBeforeExitingAndTheSplashThenFinishes() {
        // The finally clears the application's exit request however the test ends, so it can't
        // carry into later code.
        try {
            // Back is consumed and answered with a confirm dialog; its negative button keeps the
            // activity open.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("确定退出系统吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());

            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            // A splash started while the exit request stands finishes at once.
            assertTrue(Robolectric.buildActivity(StartupActivity.class).create().start().get().isFinishing());
        } finally {
            ((MyApplication) RuntimeEnvironment.getApplication()).setExitRequested(false);
        }
    }
}
