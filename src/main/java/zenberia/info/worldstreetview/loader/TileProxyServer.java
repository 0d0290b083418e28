package zenberia.info.worldstreetview.loader;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Only requests whose uri equals /maps/vt are fetched upstream; the fetched bytes are returned as
 * the body, labelled image/jpeg.
 */
public class TileProxyServer extends a.a.a.a_2 {

    public TileProxyServer(int port){
        super(port);
    }

    @Override
    public m a(k session) {
        session.d();
        String uri = session.f();
        if("/maps/vt".equals(uri)){
            String url = "http://www.google.cn/"+session.f()+"?"+session.e();
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Call c = client.newCall(request);

            try {
                Response r = c.execute();
                byte[] bytes = r.body().bytes();

                return a(m.c.OK,"image/jpeg",new ByteArrayInputStream(bytes),bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Other paths and failed fetches both end here with an empty, zero-length image/jpeg reply
        // rather than an error.
        return a(m.c.OK,"image/jpeg",new ByteArrayInputStream(new byte[0]),0);
    }
}
