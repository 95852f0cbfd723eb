/*
 * Initialises process-wide state when the app starts: a Logger adapter, the shared preferences
 * that PreferenceUtils exposes, and the version name kept in AppUtils. Debug builds also create a
 * LeakCanary RefWatcher. Its checks run on a dedicated background thread, and a suspected leak
 * dumps the heap to one file in the cache directory and is only logged. getRefWatcher hands the
 * watcher to any code that holds a Context.
 */
package com.telveria.creditcard;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.squareup.leakcanary.HeapDump;
import com.squareup.leakcanary.HeapDumper;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.leakcanary.RefWatcherBuilder;
import com.squareup.leakcanary.Retryable;
import com.squareup.leakcanary.WatchExecutor;
import com.telveria.creditcard.util.AppUtils;
import com.telveria.creditcard.util.PreferenceUtils;

import java.io.File;

/**
 * Sets up Logger, the preferences and the version name, and a leak watcher in debug builds.
 */
public class MyApplication extends Application {
    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.addLogAdapter(new AndroidLogAdapter());
        // Assigned in onCreate, which runs before any activity is created, so screens and request
        // code can read it.
        PreferenceUtils.preferences = getSharedPreferences("creditcard", MODE_PRIVATE);
        try {
            AppUtils.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, versionName stays unset and startup continues.
            e.printStackTrace();
        }
        if (BuildConfig.DEBUG) {
            refWatcher = debugRefWatcher();
        }
    }

    /** Null unless this is a debug build. */
    public static RefWatcher getRefWatcher(Context context) {
        // Going through getApplicationContext lets any Activity or Service context work. Release
        // builds get null, because the field is set only under BuildConfig.DEBUG.
        return ((MyApplication) context.getApplicationContext()).refWatcher;
    }

    /** Checks watched objects 5 s later on a background thread; a leak dumps the heap to the cache dir and logs it. */
    @SuppressWarnings("unchecked")
    private RefWatcher debugRefWatcher() {
        // The separate thread keeps checks and the blocking heap dump off the main thread. Nothing
        // here quits it.
        HandlerThread thread = new HandlerThread("leak-watcher");
        thread.start();
        final Handler handler = new Handler(thread.getLooper());
        // Every dump is written to this one path.
        final File hprof = new File(getCacheDir(), "leak.hprof");
        return new RefWatcherBuilder()
                .watchExecutor(new WatchExecutor() {
                    @Override
                    public void execute(final Retryable retryable) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A RETRY result schedules the same check another 5 s later, with
                                // no limit on how many times.
                                if (retryable.run() == Retryable.Result.RETRY) {
                                    execute(retryable);
                                }
                            }
                        }, 5000);
                    }
                })
                .heapDumper(new HeapDumper() {
                    @Override
                    public File dumpHeap() {
                        try {
                            Debug.dumpHprofData(hprof.getPath());
                            return hprof;
                        } catch (Exception e) {
                            // Tells the watcher to try again later instead of analysing, whatever
                            // exception dumpHprofData threw.
                            return RETRY_LATER;
                        }
                    }
                })
                .heapDumpListener(new HeapDump.Listener() {
                    @Override
                    public void analyze(HeapDump heapDump) {
                        // Only the reference name and the dump path are logged; nothing else reads
                        // the dump.
                        Logger.w("possible leak: " + heapDump.referenceName + ", heap in " + heapDump.heapDumpFile);
                    }
                })
                .build();
    }
}
