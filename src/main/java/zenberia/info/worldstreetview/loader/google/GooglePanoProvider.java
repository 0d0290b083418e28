/*
 * Provides panorama metadata, tile URLs and thumbnails, and picks a source by panorama id length.
 * Ids longer than 22 characters use the GPS API for metadata and the /p/ path of the server URL
 * for images. Shorter ids use the cbk endpoint of the Google URL. Each call creates its own
 * OkHttpClient and blocks on the request, so callers run it off Android's main thread. Metadata is
 * parsed by PanoParser, and I/O failures are printed and end in null.
 */
package zenberia.info.worldstreetview.loader.google;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import zenberia.info.worldstreetview.api.PanoParser;
import zenberia.info.worldstreetview.config.ServerConfig;
import zenberia.info.worldstreetview.loader.PanoProvider;
import zenberia.info.worldstreetview.model.PanoInfo;

public class GooglePanoProvider implements PanoProvider{

    @Override
    public PanoInfo getPanoInfo(String panoId) {

        // Ids longer than 22 characters are fetched through the GPS API instead of the cbk
        // endpoint.
        if(panoId.length()>22) {
            String url = ServerConfig.create().getGpsApiUrl()+"/api/get_google_pano.php?panoId="+panoId;
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Call c = client.newCall(request);

            try {
                Response r = c.execute();
                String js = r.body().string();
                return PanoParser.parsePanoInfo(js);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            String url = ServerConfig.create().getGoogleUrl()+"cbk?output=json&panoid=" + panoId;

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Call c = client.newCall(request);

            try {
                Response r = c.execute();
                String js = r.body().string();
                PanoInfo info = PanoParser.parsePanoInfo(js);
                if (info != null) {
                    return info;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Tries the cbk endpoint first and falls back to the GPS API when that request throws or its
     * JSON parses to null. Returns null if both fail.
     */
    public PanoInfo getPanoInfoByLatLng(double lat,double lng) {
        String url = ServerConfig.create().getGoogleUrl()+"cbk?output=json&ll="+lat+","+lng;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call c = client.newCall(request);

        try {
            Response response = c.execute();
            String js = response.body().string();
            PanoInfo info = PanoParser.parsePanoInfo(js);
            if (info != null) {
                return info;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // For lat 1.5 and lng 2.5 the query is latlng=1.5,2.5.
        String gpsUrl = ServerConfig.create().getGpsApiUrl()+"/api/get_google_pano.php?latlng=" +lat+","+lng;
        Call gpsCall = client.newCall(new Request.Builder().url(gpsUrl).get().build());

        try {
            Response gpsResp = gpsCall.execute();
            String js = gpsResp.body().string();
            PanoInfo info = PanoParser.parsePanoInfo(js);
            if(info!=null){
                return info;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    @Override
    public String getTileUrl(String panoId, int column, int row, int level) {
        // For id abc, level 3, column 2, row 1 this gives
        // cbk?output=tile&zoom=3&x=2&y=1&panoid=abc. An id longer than 22 characters instead gives
        // <server url>/p/<id>=x2-y1-z3.
        String url = ServerConfig.create().getGoogleUrl()+"cbk?output=tile&zoom="+level+"&x="+column+"&y="+row+"&panoid="+panoId;
        if(panoId.length()>22){
            url = ServerConfig.create().getServerUrl()+"/p/"+panoId+"=x"+column+"-y"+row+"-z"+level;
        }

        return url;
    }

    @Override
    public Bitmap getThumbnail(PanoInfo panoInfo){
        String panoId = panoInfo.getId();
        // The thumbnail is the single tile at zoom 0, x 0, y 0.
        String url = ServerConfig.create().getGoogleUrl()+"cbk?output=tile&zoom=0&x=0&y=0&panoid="+panoId;
        if(panoId.length()>22){
            url = ServerConfig.create().getServerUrl()+"/p/"+panoId+"=x0-y0-z0";
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call c = client.newCall(request);
        try {
            Response r = c.execute();
            byte[] bytes = r.body().bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
            // Crop size defaults to 512 by 256. It comes from the first level when levels are
            // present, and otherwise is 416 by 190 when the image width is 13312.
            int width = 512;
            int height = 256;
            // The size of the first level overrides the default crop.
            if(panoInfo.getLevels()!=null&&panoInfo.getLevels().size()>0){
                width = panoInfo.getLevels().get(0).getWidth();
                height = panoInfo.getLevels().get(0).getHeight();
            }else if(panoInfo.getImageWidth()==13312){
                width = 416;
                height = 190;
            }

            // decodeByteArray returns null when the bytes are not a decodable image.
            if(bitmap==null)return null;

            // Crops from the top-left corner. Bitmap.createBitmap throws IllegalArgumentException
            // if the crop is larger than the decoded tile.
            bitmap = Bitmap.createBitmap(bitmap,0,0,width,height);
            bitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true);
            double rotate = panoInfo.getYaw();
            if(rotate!=0){
                // Integer pixels per degree: a 512-pixel width gives 1, so yaw 90 gives cutIndex
                // 422. Columns from 0 up to 422 are then drawn starting at x 90, and the last 90
                // columns move to the front.
                int pixelsPerDegree = (int)(bitmap.getWidth()/360f);
                int cutIndex = bitmap.getWidth()-(int)(rotate*pixelsPerDegree);
                // Skips the swap when one slice would have zero width. This includes widths under
                // 360, where pixelsPerDegree is 0 and cutIndex equals the width.
                if(cutIndex!=bitmap.getWidth()&&cutIndex!=0) {
                    Bitmap left = Bitmap.createBitmap(bitmap, 0, 0, cutIndex, bitmap.getHeight());
                    Bitmap right = Bitmap.createBitmap(bitmap, cutIndex, 0, bitmap.getWidth() - cutIndex, bitmap.getHeight());

                    Bitmap merged = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(merged);
                    canvas.drawBitmap(left, bitmap.getWidth() - cutIndex, 0, null);
                    canvas.drawBitmap(right, 0, 0, null);

                    bitmap = merged;
                }
            }

            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
