/*
 * Source of panorama metadata, tile URLs and thumbnails; PanoDownloader gets one through
 * PanoProviderFactory.
 */
package zenberia.info.worldstreetview.loader;

import android.graphics.Bitmap;

import zenberia.info.worldstreetview.model.PanoInfo;

public interface PanoProvider {

    public PanoInfo getPanoInfo(String panoId);

    public String getTileUrl(String panoId,int column,int row,int level);

    public Bitmap getThumbnail(PanoInfo panoInfo);
}
