/*
 * Application startup that, on API 21 to 25 and only outside an instant app, fetches data left by
 * the instant app once and hands it to ZipExtractor. It then records install time, Android
 * version, device, model and carrier as analytics user properties and initializes remote config.
 * The fetch is asynchronous: the Play services task delivers a file descriptor to ZipExtractor on
 * the main thread, and failures go to a listener that ignores them. A lock file or an existing
 * database decides whether the fetch is needed at all.
 */
package app.game;

import android.content.Context;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.telephony.TelephonyManager;

import app.core.InstantAppUtils;
import app.core.RemoteConfigSetup;
import app.util.IgnoreFailureListener;
import app.util.ZipExtractor;
import app.util2.AppUtils;
import app.util3.BaseApplication;

import com.google.android.gms.instantapps.InstantApps;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garvorix.shooter.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public abstract class InstallTrackingApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        File databasePath = getDatabasePath("LevelRecords.db");
        Context applicationContext = getApplicationContext();

        // LOLLIPOP is API 21 and the upper bound O (API 26) is excluded, so only API 21 to 25
        // reach the migration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && !InstantAppUtils.isInstantApp(applicationContext)) {
            // The instant app data is migrated only once: without a database path a lock file
            // guards it, otherwise an existing database means there is nothing to migrate.
            boolean migrationNeeded = true;
            if (databasePath == null) {
                File lockFile = new File(applicationContext.getFilesDir(), "instant_app_data_migration_done.lock");
                if (lockFile.exists()) {
                    migrationNeeded = false;
                } else {
                    try {
                        // createNewFile returns false when the file already exists, which here
                        // means it appeared after the exists check. That case and an IOException
                        // both abort startup with a RuntimeException.
                        if (!lockFile.createNewFile()) {
                            RuntimeException e = new RuntimeException(
                                    "Tried to create instant apps data migration lock while it already existed");
                            throw new RuntimeException(e);
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                // A database already on disk counts as migrated, so this path uses no lock file.
                if (databasePath.exists()){
                    migrationNeeded = false;
                }
            }

            if (migrationNeeded) {
                // The task completes later; onCreate continues with analytics without waiting for
                // the data.
                Task<ParcelFileDescriptor> dataTask = InstantApps.getInstantAppsClient(applicationContext).getInstantAppData();

                ZipExtractor zipExtractor = new ZipExtractor(applicationContext);

                Executor executor = TaskExecutors.MAIN_THREAD;
                dataTask.addOnSuccessListener(executor, zipExtractor);
                dataTask.addOnFailureListener(executor, new IgnoreFailureListener());
            }
        }

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);

        long timestamp = AppUtils.installTime(this);
        analytics.setUserProperty("install_time", Long.toString(timestamp));
        // The same install time in whole seconds by integer division, e.g. 1,500,999 ms gives
        // "1500".
        analytics.setUserProperty("install_time_sec", Long.toString(timestamp / 1000));

        int androidVersion =  android.os.Build.VERSION.SDK_INT;
        analytics.setUserProperty("android_version", Integer.toString(androidVersion));

        String buildDevice = android.os.Build.DEVICE;
        analytics.setUserProperty("build_device", buildDevice);

        String buildModel = android.os.Build.MODEL;
        analytics.setUserProperty("build_model", buildModel);

        String carrierName = null;
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            carrierName = manager.getNetworkOperatorName();
        }
        // A missing telephony service or a null or empty operator name is recorded as "Unknown".
        carrierName = AppUtils.isEmpty(carrierName)? "Unknown" : carrierName;
        analytics.setUserProperty("carrier", carrierName);

        RemoteConfigSetup.initialize(this, false, R.xml.remote_config_defaults);
    }


}
