/*
 * Shows a full-screen splash with a progress HUD while an interstitial ad loads. It then opens
 * MainEarthActivity after the ad is closed, or right away if loading fails. The back key is
 * swallowed here. onStart finishes this activity once the application's exit flag is set, so
 * coming back to it after the user confirms exit on the main screen closes it.
 */
package zenberia.info.worldstreetview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class StartupActivity extends AppCompatActivity {

    private SVProgressHUD progressHud;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_startup);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                progressHud.dismissImmediately();
                // If the ad reports loaded but is not ready to show, the main screen opens at once
                // instead.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openMainActivity();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                progressHud.dismissImmediately();
                openMainActivity();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                // Once the ad has been shown, closing it is the only way on to the main screen.
                openMainActivity();
            }

            @Override
            public void onAdClicked() {

            }
        });

        // The HUD is created before loadAd so the ad callbacks, which dismiss it, always find it
        // set.
        progressHud = new SVProgressHUD(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        progressHud.showWithStatus("请稍候...");
    }

    private void openMainActivity() {
        Intent intent = new Intent(StartupActivity.this, MainEarthActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Consuming back keeps the user on the splash until the main screen opens.
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so this activity closes when it comes back after the exit flag
        // is set.
        if (((MyApplication)getApplication()).getExitRequested()) {
            finish();
        }
    }
}
