/*
 * Shows one street-view panorama and lets the user step to linked panoramas. onCreate wires the
 * PLManager, its callback object and the buttons, reads the starting PanoInfo from the intent
 * extra "panoInfo", then calls showPanoInfo and loadPanorama. loadPanorama starts a PanoDownloader
 * whose thumbnail and full-image callbacks build a scene on the UI thread. Clicking a hotspot
 * calls loadPanoById, which fetches the next PanoInfo on a worker thread and then runs the same
 * two methods again. The panoInfo field is the shared state: callbacks for any other pano object
 * are dropped, and panoLoaded stops a late thumbnail from replacing the full image.
 */
package zenberia.info.worldstreetview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.panoramagl.PLManager;
import com.panoramagl.ae;
import com.panoramagl.af;
import com.panoramagl.ah;
import com.panoramagl.c.i;
import com.panoramagl.g_2;
import com.panoramagl.r;
import com.panoramagl.s;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import zenberia.info.worldstreetview.model.Hotspot;
import zenberia.info.worldstreetview.model.PanoInfo;
import zenberia.info.worldstreetview.loader.PanoDownloader;
import zenberia.info.worldstreetview.loader.PanoLoadListener;
import zenberia.info.worldstreetview.loader.PanoProvider;
import zenberia.info.worldstreetview.loader.PanoProviderFactory;
import zenberia.info.worldstreetview.api.AngleUtil;
import zenberia.info.worldstreetview.api.PanoParser;

public class StreetViewActivity extends AppCompatActivity {
    private PanoInfo panoInfo;
    private SVProgressHUD progressHud;
    private PanoDownloader panoDownloader;
    private PLManager panoManager;
    /**
     * The callback override that receives yaw, pitch and roll writes these fields each time it
     * runs. The stored values are passed to every newly built scene, so a new pano starts from the
     * previous pano's values, and from zero before the first callback.
     */
    private float cameraPitch;  // 相机俯仰角
    private float cameraYaw;    // 相机偏航角
    private float cameraRoll;    // 相机翻滚角
    /**
     * Starts at 60 in onCreate and is refreshed from the scene in the one-argument callback. Like
     * the two angles above, it is passed to each new scene.
     */
    private float fieldOfView;  // 视野范围角
    private TextView addressView;   // 显示地址信息的文本框
    /**
     * Set only in onComplete, so the VR button returns without doing anything until a full image
     * has arrived.
     */
    private Bitmap currentBitmap;   // 当前全景图对应的位图
    private ImageButton directionButton;    // 显示指南针的按钮
    private int selectedIndex = -1;
    private int[] sphereRawIds = new int[] {R.raw.sphere, R.raw.sphere};
    /**
     * Becomes true once the full image of the current pano is shown, and loadPanorama resets it.
     * onThumbnail returns early while it is true, so a thumbnail that arrives after the full image
     * does not replace it.
     */
    private boolean panoLoaded = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide(); // 隐藏ActionBar
        fieldOfView = 60;
        setContentView(R.layout.activity_street_view);
        panoManager = new PLManager(this); // 创建全景管理器实例
        panoManager.a((ViewGroup)findViewById(R.id.content_view));
        panoManager.L();
        panoManager.b(false);
        panoManager.f(false);
        panoManager.k(true);
        panoManager.a(new ah() {
            @Override
            public void b(r scene) {
                fieldOfView = scene.b().e();
                super.b(scene);
            }

            @Override
            public void b(r scene, com.panoramagl.d.b_2 hotspot, com.panoramagl.f.b.a_2 touchPoint, com.panoramagl.i.b_2 pickedPoint) {
                // The value from c() is cast to int and used as a position in the current pano's
                // hotspot list. The load callbacks pass 0, 1, 2… in list order as the first
                // argument when building each marker. With three hotspots, any value of 3 or more
                // is ignored.
                int hotspotInd = (int)hotspot.c();
                if (hotspotInd < panoInfo.getHotspots().size()) {
                    loadPanoById(panoInfo.getHotspots().get(hotspotInd).getPanoId());
                }
            }

            @Override
            public void a(r scene, Object renderer, g_2 sceneAngles, float yaw, float pitch, float roll) {
                cameraPitch = pitch;
                cameraYaw = yaw;
                cameraRoll = roll;

                // Example: a pitch of -30 becomes 330, and 330 × 0.017453292222222222 ≈ 5.7596 is
                // passed to AngleUtil.toDegrees, whose result sets the button's rotation. Pitches
                // of 0 or more pass through unchanged.
                double normalizedPitch = normalizeDegrees(cameraPitch);   // 获取当前的俯仰角（0-360）
                double pitchRadians = normalizedPitch * 0.017453292222222222;
                double directionDegrees = AngleUtil.toDegrees(pitchRadians);
                directionButton.setRotation((float) directionDegrees);
                super.a(scene, renderer, sceneAngles, yaw, pitch, roll);
            }
        });

        progressHud = new SVProgressHUD(this);  // 初始化进度条控件

        directionButton = findViewById(R.id.directionBtn);
        // 返回按钮
        ImageButton backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        addressView = findViewById(R.id.addressText); // 获取地址栏控件
        ImageButton vrButton = findViewById(R.id.vrBtn);
        vrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentBitmap == null) {
                    return;
                }

                // Re-encoded as JPEG at quality 100 into the external cache, named by pano id, so
                // reopening the same pano overwrites the file. Write errors are only printed, and
                // the VR screen is then not started.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                String imgPath = getExternalCacheDir().getAbsolutePath() + "/" + panoInfo.getId() + ".jpg";
                try (FileOutputStream fos = new FileOutputStream(new File(imgPath))) {
                    fos.write(baos.toByteArray());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                Intent intent = new Intent(StreetViewActivity.this, StreetVRViewActivity.class);
                intent.putExtra("panoImagePath", imgPath);
                startActivity(intent);
            }
        });

        // The extras must hold a PanoInfo under this key. With no extras bundle the call throws a
        // NullPointerException, and with a value of another type the cast throws, so onCreate does
        // not finish.
        panoInfo = (PanoInfo)getIntent().getExtras().get("panoInfo");
        showPanoInfo();
        loadPanorama();
    }

    // 显示当前全景图对应的详细信息
    private void showPanoInfo() {
        // The literal string "null" counts as a missing address. The placeholder is stored back
        // into panoInfo, so the object and the shown text agree from then on.
        if (panoInfo.getAddress() == null || panoInfo.getAddress().equals("null")) {
            panoInfo.setAddress("无地址信息");
        }

        // Example: latitude 31.2 and longitude 121.4 show as "31.2 / 121.4" after the label, with
        // the address on a second line.
        String contents =  "经纬度：" + panoInfo.getLatitude() + " / " + panoInfo.getLongitude()
                + "\n地址：" + panoInfo.getAddress();
        addressView.setText(contents);
    }

    // 加载全景图
    private void loadPanorama() {
        // Reset before the null check, so the new pano's thumbnail is not blocked by the previous
        // pano's flag.
        panoLoaded = false;
        if (panoInfo == null) {
            return;
        }

        progressHud.showWithStatus("请稍候...", SVProgressHUD.SVProgressHUDMaskType.Black);
        // Any download still running is cancelled before the new one is created. Its callbacks are
        // also filtered by the pano check in each handler below.
        if (panoDownloader != null && !panoDownloader.isCancelled()) {
            panoDownloader.cancel();
        }

        panoDownloader = new PanoDownloader(panoInfo, new PanoLoadListener() {
            @Override
            public void onThumbnail(final PanoInfo pano, final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A thumbnail of a pano that is no longer shown (a load that was
                            // cancelled) is dropped.
                            if (pano != panoInfo) {
                                return;
                            }
                            // The HUD is dismissed as soon as any thumbnail of this pano arrives,
                            // even one that is then skipped, so the user can look around while
                            // the full image loads.
                            progressHud.dismissImmediately();
                            if (panoLoaded) {
                                return;
                            }

                            if (bitmap == null) {
                                return;
                            }

                            // A fresh scene is built from the thumbnail and passed to the manager.
                            // The stored pitch, yaw and fieldOfView are then applied, and hotspot
                            // markers are added after the scene was handed over.
                            ae scene = new ae();
                            s panoPhoto = new s(bitmap, false);
                            scene.a(panoPhoto);
                            panoManager.a(scene);
                            scene.g().q(cameraPitch);
                            scene.g().p(cameraYaw);
                            scene.g().b(fieldOfView);

                            int hotspotIndex = 0;
                            List<Hotspot> hotspots = pano.getHotspots();
                            if (hotspots != null && hotspots.size() > 0) {
                                // One marker object, made from the hotspot mipmap, is shared by
                                // all hotspots of this scene. Each hotspot is added with its list
                                // position, -30.0F and its heading, so a third hotspot at heading
                                // 90 is added as (2, marker, -30, 90).
                                af hotspotMarker = new af(new s(com.panoramagl.k.c.a(StreetViewActivity.this, R.mipmap.hotspot), false));
                                for (Hotspot hotspot : hotspots) {
                                    float heading = (float)hotspot.getHeading();
                                    scene.a(new com.panoramagl.d.a_2(hotspotIndex, hotspotMarker, -30.0F, heading));
                                    hotspotIndex++;
                                }
                            }
                        } catch (Exception e) {
                            // Any exception is only logged. The HUD was already dismissed above,
                            // so the user is left with no scene and no message.
                            Log.e("StreetView", "Show pano error", e);
                        }
                    }
                });
            }

            // Progress reports are ignored, so the HUD shows only its fixed waiting text.
            @Override
            public void onProgress(PanoInfo pano, int current, int total) {

            }

            @Override
            public void onComplete(final PanoInfo pano, final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Likewise for the full image of a cancelled load.
                            if (pano != panoInfo) {
                                return;
                            }
                            // panoLoaded is set before the scene is built, so later thumbnails of
                            // this pano are skipped even if building the scene below throws.
                            currentBitmap = bitmap;
                            panoLoaded = true;
                            ae scene = new ae();
                            // Unlike the thumbnail path, the full image is first passed through
                            // this call with the RGBA8888 format constant, and its result is used
                            // for the scene. currentBitmap keeps the bitmap as received.
                            Bitmap sceneBmp = com.panoramagl.k.c.a(bitmap, i.PLTextureColorFormatRGBA8888);
                            s panoPhoto = new s(sceneBmp, false);
                            scene.a(panoPhoto);

                            panoManager.a(scene);
                            panoManager.b().q(cameraPitch);
                            panoManager.b().p(cameraYaw);
                            panoManager.b().b(fieldOfView);

                            int hotspotIndex = 0;
                            List<Hotspot> hotspots = pano.getHotspots();
                            if (hotspots != null && hotspots.size() > 0) {
                                af hotspotMarker = new af(new s(com.panoramagl.k.c.a(StreetViewActivity.this, R.mipmap.hotspot), false));
                                for (Hotspot hotspot : hotspots) {
                                    float heading = (float)hotspot.getHeading();
                                    scene.a(new com.panoramagl.d.a_2(hotspotIndex, hotspotMarker, -30.0F, heading));
                                    hotspotIndex++;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("StreetView", "Show pano error", e);
                        }
                    }
                });

            }

        }, this);
        panoDownloader.startLoading();
    }

    // 根据全景图ID加载全景图
    private void loadPanoById(final String panoId) {
        // The address line is cleared at once and stays empty when no pano is found, because
        // showPanoInfo runs only on success.
        addressView.setText("");
        // The type from PanoParser.classifyIdType picks the provider through PanoProviderFactory.
        // The provider is final so that the worker thread can use it.
        int idType = PanoParser.classifyIdType(panoId);
        final PanoProvider provider = PanoProviderFactory.create(idType);
        // The lookup runs off the main thread. panoInfo is replaced on the main thread, with the UI
        // work. Exceptions are only logged, and the user gets no message for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final PanoInfo pano = provider.getPanoInfo(panoId);
                    if (pano != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Because panoInfo is replaced here on the UI thread, the pano
                                // checks in the download callbacks drop any result of the old
                                // download from this point on.
                                panoInfo = pano;
                                showPanoInfo();
                                loadPanorama();
                            }
                        });
                    } else {
                        // 进度框只能在主线程中操作
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // No HUD is shown during this lookup. dismissImmediately clears
                                // any HUD still showing from an earlier load before the error is
                                // shown.
                                progressHud.dismissImmediately();
                                progressHud.showErrorWithStatus("未找到街景");
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("StreetView", "load street view failed", e);
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // A running download is cancelled before the activity finishes. The result is always
        // RESULT_OK with an empty intent, whatever was viewed.
        if (panoDownloader != null && !panoDownloader.isCancelled()) {
            panoDownloader.cancel();
        }

        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager is called after super here, but before super in onPause and onDestroy.
        panoManager.M();
    }

    @Override
    protected void onPause() {
        panoManager.N();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        panoManager.K();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the activity goes to the manager, and its return value tells Android
        // whether the event was consumed.
        return panoManager.b(event);
    }

    private double normalizeDegrees(double degrees) {
        // Adds 360 only to negative input: -30 gives 330 and -400 gives -40. Values of 360 or more
        // are not reduced.
        return degrees < 0.0 ? 360.0 + degrees : degrees;
    }

}
