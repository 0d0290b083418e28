/*
 * Local HTTP server that forwards requests for the path /maps/vt, with their query string, to the
 * configured Google base URL. It returns the fetched body as image/jpeg. Each request builds its
 * own OkHttpClient and fetches synchronously on the serving thread.
 */
package zenberia.info.worldstreetview.loader;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;
import zenberia.info.worldstreetview.config.ServerConfig;

public class TileProxyServer extends NanoHTTPD {

    public TileProxyServer(int port){
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if("/maps/vt".equals(uri)){
            // For a query string a=1, the target is <google url>/maps/vt?a=1.
            String url = ServerConfig.create().getGoogleUrl()+uri+"?"+session.getQueryParameterString();
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Call c = client.newCall(request);

            try {
                com.squareup.okhttp.Response r = c.execute();
                byte[] bytes = r.body().bytes();

                return newFixedLengthResponse(Response.Status.OK,"image/jpeg",new ByteArrayInputStream(bytes),bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for any other path and when the upstream fetch throws IOException; either way
        // the reply is a 200 image/jpeg with zero bytes.
        return newFixedLengthResponse(Response.Status.OK,"image/jpeg",new ByteArrayInputStream(new byte[0]),0);
    }
}
