/*
 * Sets up the analytics SDK with automatic page collection when the process starts. It also holds
 * the process-wide exit flag that MainEarthActivity sets and StartupActivity reads.
 */
package zenberia.info.worldstreetview;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {
    // Set when the user confirms exiting; StartupActivity then finishes itself
    private static boolean exitRequested = false;

    @Override
    public void onCreate() {
        super.onCreate();

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "coolapk", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }


    public void setExitRequested(boolean val) {
        // The flag is static, so it stays set until the process ends.
        exitRequested = val;
    }

    public boolean getExitRequested() {
        return exitRequested;
    }
}
