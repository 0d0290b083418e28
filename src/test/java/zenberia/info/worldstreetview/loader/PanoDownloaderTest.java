/*
 * Checks that cancelling a PanoDownloader while its level-3 tiles are in flight means onComplete
 * is never called, and that its download threads wind down afterwards. A TileGate holds every
 * level-3 tile of the pano, so the cancel happens at a known point: all 32 requests are waiting
 * and none has been answered.
 */
package zenberia.info.worldstreetview.loader;

import static org.junit.Assert.assertEquals;
import static zenberia.info.worldstreetview.TestSupport.server;
import static zenberia.info.worldstreetview.TestSupport.waitFor;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import zenberia.info.worldstreetview.TestSupport;
import zenberia.info.worldstreetview.loader.google.GooglePanoProvider;
import zenberia.info.worldstreetview.model.PanoInfo;

@RunWith(RobolectricTestRunner.class)
public class PanoDownloaderTest {

    @Test
    public void loadCancelledWhileItsTilesAreComingNeverCompletes() throws Exception {
        server();
        String panoId = "AF1QipEiffelTowerNorthPillarView";
        PanoInfo pano = new GooglePanoProvider().getPanoInfo(panoId);
        AtomicInteger tiles = new AtomicInteger();
        AtomicInteger completed = new AtomicInteger();
        // The thread count before the load, used later to check that the downloader's threads have
        // ended.
        int threads = Thread.activeCount();
        try (TestSupport.TileGate gate = new TestSupport.TileGate(panoId, 3)) {
            PanoDownloader downloader = new PanoDownloader(pano, new PanoLoadListener() {
                @Override
                public void onThumbnail(PanoInfo info, Bitmap thumbnail) {
                }

                @Override
                public void onProgress(PanoInfo info, int current, int total) {
                    tiles.incrementAndGet();
                }

                @Override
                public void onComplete(PanoInfo info, Bitmap bitmap) {
                    completed.incrementAndGet();
                }
            }, RuntimeEnvironment.getApplication());
            downloader.startLoading();
            // 32 held requests means every level-3 tile is in flight and blocked in the gate
            // before the cancel.
            waitFor(() -> gate.held.get() == 32);
            downloader.cancel();
            // Opening only after the cancel makes the tiles arrive at a cancelled load; onProgress
            // still fires for each of them.
            gate.open();
            waitFor(() -> tiles.get() == 32);
        }
        // The pause gives any late onComplete time to run before the count is checked.
        Thread.sleep(300);
        assertEquals(0, completed.get());
        // The pool's 32 threads end once their tiles are in.
        waitFor(() -> Thread.activeCount() < threads + 16);
    }
}
