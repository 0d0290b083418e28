/*
 * Downloads one panorama at zoom 3 as a grid of tiles and reports the thumbnail, per-tile progress
 * and the stitched bitmap to a listener. startLoading starts two threads: one fetches the
 * thumbnail, and one asks PanoParser for the tile grid and submits one pool task per tile. Each
 * task reads its tile from the external cache directory, or fetches it over HTTP and caches it,
 * then adds it to the shared tiles list under that list's lock. The worker thread waits on a latch
 * for every task, then stitches the tiles. cancel needs startLoading to have run first, because it
 * interrupts the worker thread.
 */
package zenberia.info.worldstreetview.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import zenberia.info.worldstreetview.api.PanoParser;
import zenberia.info.worldstreetview.model.PanoInfo;
import zenberia.info.worldstreetview.model.PanoTile;
import zenberia.info.worldstreetview.model.TileGrid;

public class PanoDownloader {

    /**
     * Worker thread set by startLoading; cancel interrupts it.
     */
    private Thread thread;
    private PanoInfo pano;
    private PanoLoadListener listener;
    private boolean cancelled = false;
    /**
     * Filled by pool tasks in completion order, not grid order; each tile carries its own x and y.
     * Guarded by synchronizing on the list itself.
     */
    private List<PanoTile> tiles = new ArrayList<>();
    /**
     * Keeps 100 core threads and queues up to 50 more tasks; once both are full, new threads are
     * added up to 500, and idle extra threads end after 100 seconds. For example, with 150 tasks
     * pending, the 151st starts a 101st thread.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(100,500,100, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(50));
    private Context context;

    public PanoDownloader(PanoInfo pano,PanoLoadListener listener,Context context){
        this.pano = pano;
        this.listener = listener;
        this.context = context;
    }

    public void cancel(){
        cancelled = true;
        thread.interrupt();
    }

    public boolean isCancelled(){
        return cancelled;
    }

    /**
     * Writes to <external cache>/pano/<panoId>_<x>_<y>_<zoom>.png; for id abc, x 2, y 1, zoom 3
     * the file is abc_2_1_3.png. A failed write is only logged, so the tile is still used.
     */
    private void saveTile(String panoId,int x,int y,int zoom,byte[] bytes){
        String cacheDir = context.getExternalCacheDir().getAbsolutePath()+"/pano/";
        File f = new File(cacheDir);
        if(!f.exists()){
            f.mkdirs();
        }

        cacheDir += panoId + "_" + x + "_" + y + "_" + zoom + ".png";
        File file = new File(cacheDir);

        try(FileOutputStream fos = new FileOutputStream(file)){
            fos.write(bytes);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("Pano","Save Cache failed!",e);
        }
    }

    /**
     * Returns null when the cache file is absent or reading fails, which callers treat as a cache
     * miss. The file is copied in chunks of up to 1024 bytes.
     */
    private byte[] loadTile(String panoId,int x,int y,int zoom){
        String cacheDir = context.getExternalCacheDir().getAbsolutePath()+"/pano/";
        File f = new File(cacheDir);
        if(!f.exists()){
            f.mkdirs();
        }
        cacheDir += panoId + "_" + x + "_" + y + "_" + zoom + ".png";
        File file = new File(cacheDir);

        if(!file.exists()){
            return null;
        }

        try(FileInputStream fis = new FileInputStream(file)){
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            while (fis.available()>0){
                byte[] buf = new byte[1024];
                output.write(buf,0,fis.read(buf));
            }
            return output.toByteArray();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("Pano", "Save Cache failed!", e);
        }

        return null;
    }

    public void startLoading(){
        // The factory throws for an unsupported floor, so that case fails here on the caller's
        // thread before either thread starts.
        final PanoProvider provider = PanoProviderFactory.create(pano.getFloor());
        // The thumbnail runs on its own thread, independent of the tiles, so onThumbnail may
        // arrive before or after onProgress. Listener callbacks come from background threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap thumb = provider.getThumbnail(pano);
                if(listener!=null){
                    listener.onThumbnail(pano,thumb);
                }
            }
        }).start();

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final TileGrid grid = PanoParser.getTileLayout(pano,3);
                // One count per tile. Each task counts down in its finally block, so await returns
                // only after every submitted task has finished, whether it failed or not.
                final CountDownLatch latch = new CountDownLatch(grid.columns*grid.rows);

                final int total = grid.columns*grid.rows;
                for(int row=0;row<grid.rows;row++){
                    for(int col=0;col<grid.columns;col++){
                        // Cancellation is checked before each submit and while waiting for the
                        // tiles. Returning here skips stitching and onComplete.
                        if(thread.isInterrupted()||cancelled) {
                            executor.shutdown();
                            return;
                        }

                        final String url = provider.getTileUrl(pano.getId(),col,row,3);
                        // Copies of the loop indexes, because the anonymous Runnable can only
                        // capture effectively final locals.
                        final int x = col;
                        final int y = row;

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    byte[] bytes = loadTile(pano.getId(),x,y,3);

                                    // Only thrown exceptions count as retries, so a tile gets at
                                    // most five failed fetch attempts. Any response body that is
                                    // read ends the loop.
                                    int retry = 0;
                                    while(bytes==null&&retry<5){
                                        try {
                                            OkHttpClient client = new OkHttpClient();
                                            Request request = new Request.Builder()
                                                    .url(url)
                                                    .get()
                                                    .build();
                                            Call c = client.newCall(request);
                                            Log.i("Pano","RequestURL:"+url);
                                            Response r = c.execute();
                                            bytes = r.body().bytes();
                                            Log.i("Pano","RequestURL:"+url+",Bytes:"+bytes.length+",xy:"+x+","+y);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            retry++;
                                            Log.e("Pano","Fetch error,retry:"+retry,e);
                                        }
                                    }
                                    synchronized (tiles) {
                                        // A tile that could not be fetched is still added, with an
                                        // empty byte array, so the list can reach total.
                                        if(bytes==null){
                                            PanoTile tile = new PanoTile(x, y, new byte[0]);
                                            tiles.add(tile);
                                        }else{
                                            saveTile(pano.getId(),x,y,3,bytes);
                                            PanoTile tile = new PanoTile(x, y, bytes);
                                            tiles.add(tile);
                                        }

                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }finally {
                                    // current is the number of tiles collected so far.
                                    if(listener!=null){
                                        listener.onProgress(pano,tiles.size(),total);
                                    }
                                    latch.countDown();
                                }
                            }
                        };
                        executor.execute(runnable);
                    }
                }
                // Lets the pool's threads end once the submitted tiles are done.
                executor.shutdown();

                // Interrupting this thread while it waits throws InterruptedException here.
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // Cancelled while waiting for the tiles: no stitching and no onComplete.
                    return;
                }
                // Stitching gets the unordered list plus the grid size and zoom level 3 that were
                // used to fetch the tiles.
                Bitmap bitmap = PanoParser.stitchTiles(pano,tiles,grid.columns,grid.rows,3);

                if(listener!=null){
                    listener.onComplete(pano,bitmap);
                }
            }
        });
        thread.start();
    }
}
