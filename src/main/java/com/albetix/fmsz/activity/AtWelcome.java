/*
 * Splash screen that fills shared AppConfig values, then starts the home data load and moves to
 * AtMain when the load ends. initAppConfig reads the screen width and storage folder from
 * preferences, measuring or creating them when they are missing, and sizes the cache from the heap
 * limit. The load task reports back through this activity's STaskNetListener callbacks, and
 * onDestroy cancels it.
 */
package com.albetix.fmsz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetAtFlash;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilUI;

import java.io.File;

public class AtWelcome extends AppCompatActivity implements STaskNetListener {

    private Activity activity;
    private RelativeLayout rl;
    private Button btnStart;
    private boolean launchFirst = false;
    /**
     * Created with this activity as both context and listener, so its results arrive in
     * onTaskCompleted or onTaskFailed.
     */
    private STaskNetAtFlash sTaskNetAtFlash = new STaskNetAtFlash(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initAppConfig();
        // Arguments reach the task in this order: tag, home URL, thread URL, four fixed strings,
        // then the thread step count.
        sTaskNetAtFlash.execute("tag_home", AppConfig.URL_HOME, AppConfig.URL_HOME_THREAD, "1", "1", "1", "0", String.valueOf(AppConfig.threadStepNum));
    }

    private void initView() {
        setContentView(R.layout.layout_at_welcome);
        activity = this;
        rl = (RelativeLayout) findViewById(R.id.parentPanel);
        rl.setBackgroundResource(R.drawable.sp2);
    }

    private void initAppConfig() {
        AppConfig.screenWidth = AgSP.getIntFromSP(this, "key_screen_width", 0);
        // 0 is the default when no width is stored; only then is the display measured, and
        // screenDensity is set only in this branch.
        if (AppConfig.screenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            AppConfig.screenWidth = dm.widthPixels;
            AppConfig.screenDensity = dm.density;
            LogUtil.d("debugAtWelcome", "screen width: " + AppConfig.screenWidth);
            LogUtil.d("debugAtWelcome", "screen screenDensity: " + AppConfig.screenDensity);
        }
        AppConfig.DEFAULT_FOLDER = AgSP.getStringFromSP(this, "key_default_folder", "");
        if (AppConfig.DEFAULT_FOLDER.isEmpty()) {
            // The parent of a file inside the app's external files directory is that directory
            // itself.
            AppConfig.DEFAULT_FOLDER = new File(getExternalFilesDir(null), "hi.txt").getParent();
            LogUtil.d("debugAtWelcome", "default folder2: " + getApplicationContext().getFilesDir().getAbsolutePath());
            String[] folders = {"shuffling", "thread", "house", "activity"};
            for (int i = 0; i < folders.length; i++) {
                // mkdir creates only the last path level, so the base folder must already exist.
                initFolder(AppConfig.DEFAULT_FOLDER + File.separator + folders[i]);
            }
            AppConfig.apk_path = AppConfig.DEFAULT_FOLDER + File.separator + "albetix";
            LogUtil.d("debugAtWelcome", " AppConfig.DEFAULT_FOLDER: " + AppConfig.DEFAULT_FOLDER);
        }
        // The heap limit in KB, one eighth of which becomes the cache size; a 256 MB limit gives
        // 262144 KB and a 32768 KB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        AppConfig.cacheSize = maxMemory / 8;
    }

    private boolean initFolder(String folder) {
        File shufflingFolder = new File(folder);
        if (!shufflingFolder.exists()) {
            shufflingFolder.mkdir();
        }
        return shufflingFolder.isDirectory();
    }

    @Override
    public void onTaskCompleted(String res) {
        if (launchFirst) {
            AgSP.putBooleanToSP(activity, "key_user_local_json_exist", true);
        } else {
            // Views are removed to release the background before AtMain starts and this screen
            // finishes.
            if (rl != null) { //release background resource
                rl.removeAllViews();
            }
            UtilUI.startActivityAndFinish(activity, AtMain.class);
        }
    }

    @Override
    public void onTaskFailed(String res) {
        if (rl != null) { //release background resource
            rl.removeAllViews();
        }
        // A failed load still leads to AtMain, so the app opens either way.
        UtilUI.startActivityAndFinish(activity, AtMain.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen is destroyed, asks the load task to cancel, passing true.
        if (sTaskNetAtFlash != null) {
            sTaskNetAtFlash.cancel(true);
        }
        if (rl != null) { //release background resource
            rl.removeAllViews();
        }
    }
}
