/*
 * Runs the main map screen. It starts a local tile proxy on port 10900, clears the app cache, asks
 * for coarse location and has the AMap location client report a fix every 2000 ms, storing each
 * successful one in latitude and longitude. Buttons send zoom, street view toggling and fly-to
 * requests to the EarthFragment taken from the layout. The search and settings screens are started
 * for results, and onActivityResult turns those into a fly-to or a layer update. The back key asks
 * before exiting and sets the application's exit flag, and onDestroy stops location and ends the
 * process.
 */
package zenberia.info.worldstreetview;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.IOException;

import zenberia.info.worldstreetview.api.AngleUtil;
import zenberia.info.worldstreetview.api.CacheCleaner;
import zenberia.info.worldstreetview.loader.TileProxyServer;
import zenberia.info.worldstreetview.model.LatLng;

public class MainEarthActivity extends AppCompatActivity {

    // Used to load the 'native-lib' library on application startup.
    static {
        // Loaded in a static initializer so the native library is in place before any code of this
        // class runs.
        System.loadLibrary("native-lib");
    }

    /**
     * Created and started in onCreate and stopped in onDestroy.
     */
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;

    private EarthFragment earthFragment;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton layerButton;
    private ImageButton searchButton;
    private ImageButton compassButton;
    private ImageButton streetViewButton;
    private ImageButton listButton;

    /**
     * Last successful fix from the location listener. Both stay 0.0 until a fix arrives, and the
     * locate button reads that pair as no fix yet.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Tracks which icon the street view button shows, gray when false and blue when true; only
     * that button's handler flips it.
     */
    private boolean streetViewOn = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Dropping the support library's saved fragment state stops a recreated activity from
            // restoring old fragments, so the EarthFragment is built fresh from the layout.
            outState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_main);

        // If port 10900 cannot be bound, the IOException is only printed and the screen still
        // opens without the proxy.
        TileProxyServer tileServer = new TileProxyServer(10900);
        try {
            tileServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        CacheCleaner.clearAppCache(this);

        final ImageView compassImage = findViewById(R.id.imageView2);

        int COARSE_LOCATION_REQUEST_CODE = 1001;
        // The permission request does not block, so location is started below whatever the user
        // answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, COARSE_LOCATION_REQUEST_CODE);
        }

        //启动定位
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        //设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                if (null != loc) {
                    //解析定位结果
                    if (loc.getErrorCode() == 0) {
                        loc.getLocationType();
                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();
                        loc.getAccuracy();
                    } else {
                        Log.e("AmapError","location Error, ErrCode:"
                                + loc.getErrorCode() + ", errInfo:"
                                + loc.getErrorInfo());
                    }
                }
            }
        });
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Asks for a fix every 2000 ms in high accuracy mode; each one passes through the listener
        // above.
        locationOption.setInterval(2000);
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();

        // Every button handler below calls this fragment, so the layout must hold an EarthFragment
        // with id fragment.
        earthFragment = (EarthFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

        zoomInButton = findViewById(R.id.zoomInBtn);
        zoomOutButton = findViewById(R.id.zoomOutBtn);
        layerButton = findViewById(R.id.layerBtn);
        searchButton = findViewById(R.id.searchBtn);
        compassButton = findViewById(R.id.compassBtn);
        streetViewButton = findViewById(R.id.streetViewBtn);
        listButton = findViewById(R.id.listBtn);

        // 200 of 255 leaves these controls about 78% opaque; the locate button below uses 100,
        // about 39%.
        zoomInButton.getBackground().setAlpha(200);
        zoomOutButton.getBackground().setAlpha(200);

        layerButton.setImageAlpha(200);
        searchButton.setImageAlpha(200);
        compassButton.setImageAlpha(200);
        streetViewButton.setImageAlpha(200);
        listButton.setImageAlpha(200);

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                earthFragment.zoomIn();
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                earthFragment.zoomOut();
            }
        });

        layerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainEarthActivity.this, SettingsActivity.class);
                // Request code 10003 makes onActivityResult reload the map layer when settings
                // close.
                startActivityForResult(intent, 10003);
            }
        });

        streetViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, swaps the icon and shows or hides street view in the
                // fragment, so flag, icon and map stay in step.
                if (streetViewOn) {
                    streetViewOn = false;
                    streetViewButton.setImageResource(R.mipmap.street_view_gray);
                    earthFragment.hideStreetView();
                } else {
                    streetViewOn = true;
                    streetViewButton.setImageResource(R.mipmap.street_view_blue);
                    earthFragment.showStreetView();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainEarthActivity.this, SearchActivity.class);
                // Request code 10002 makes onActivityResult fly to the place the search screen
                // returns.
                startActivityForResult(intent, 10002);
            }
        });

        ImageButton locateButton = findViewById(R.id.imageButton);
        locateButton.getBackground().setAlpha(100);

        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fix that has not arrived yet leaves both values at 0.0, so the tap is dropped;
                // a real fix at exactly 0,0 is dropped too.
                if (latitude==0.0 && longitude==0.0) {
                    return; //放弃没有定位数据的请求
                }
                Log.i("EarthViewLocation","latitude:" + latitude + ",longitude:" + longitude);
                // Flies to the stored fix. The last argument is 0.5 here and 1.0 for search
                // results.
                earthFragment.flyTo(latitude,longitude,500,0,0,0.5);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked for any request; each branch keys only on requestCode.
        if (requestCode == 10001) {
            earthFragment.refresh();
        }
        if (requestCode == 10002) {
            // Leaving search with the home button gives no data, so this returns early and the map
            // stays where it is.
            if (data == null || data.getExtras().get("latlng") == null) {
                return;
            }
            LatLng latlng = (LatLng) data.getExtras().get("latlng");
            earthFragment.flyTo(latlng.getLat(),latlng.getLng(),500,0,0,1.0);
        }
        if (requestCode == 10003) {
            // Runs every time settings close, whether or not a layer was picked.
            earthFragment.updateLayer(0);
        }
    }

    public void rotateCompass(double angle) {
        // The angle is divided by 180/3.1415926 (about 57.2958) before AngleUtil.toDegrees; an
        // input of 90 becomes about 1.5708.
        compassButton.setRotation((float) AngleUtil.toDegrees(angle
                / (180.0 / 3.1415926)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back shows a confirmation dialog instead of leaving. Cancel does nothing and the
            // activity stays open.
            new AlertDialog.Builder(this)
                    .setMessage("确定退出系统吗？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        // Sets the exit flag before finishing, so StartupActivity's onStart
                        // finishes it too when it comes back to the front.
                        public void onClick(DialogInterface dialog, int which) {
                            ((MyApplication)getApplication()).setExitRequested(true);
                            finish();
                        }
                    }).show();
            // Returning true consumes the key, so the default back handling does not finish the
            // activity behind the dialog.
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates so the listener no longer writes to this activity's fields.
        locationClient.stopLocation();
        // Ends the whole process when this activity is destroyed for good, which also stops the
        // tile proxy. A configuration change only rebuilds the screen.
        if (!isChangingConfigurations()) {
            Process.killProcess(Process.myPid());
        }
    }

}
