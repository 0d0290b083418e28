/*
 * Callbacks through which a download reports its thumbnail, tile progress and stitched panorama.
 */
package zenberia.info.worldstreetview.loader;

import android.graphics.Bitmap;

import zenberia.info.worldstreetview.model.PanoInfo;

public interface PanoLoadListener {

    void onThumbnail(PanoInfo info,Bitmap thumbnail);

    void onProgress(PanoInfo info,int current,int total);

    void onComplete(PanoInfo info,Bitmap bitmap);
}
