/*
 * A memory-cleaning worker thread that asks the platform to kill background processes of installed
 * apps, then reports back through the handler that SystemMonitor shares. It reads the activity and
 * package managers from SystemMonitor's static fields, so a SystemMonitor built from an Activity
 * must exist first. Completion is always signalled with message 0, even when nothing was killed.
 */
package moyu.device;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Started by SystemMonitor.startBackgroundKill; one instance does one pass over the process list
 * and then ends.
 */
class BackgroundKiller extends Thread {
    final SystemMonitor monitor;

    BackgroundKiller(SystemMonitor monitor) {
        this.monitor = monitor;
    }

    public void run() {
        try {
            // The Context-based SystemMonitor constructor leaves packageManager unset, so in that
            // case this pass kills nothing and only sends the completion message.
            if (SystemMonitor.activityManager == null || SystemMonitor.packageManager == null) return;

            //Get Running App Processes:
            List<ActivityManager.RunningAppProcessInfo> procinfos = SystemMonitor.activityManager.getRunningAppProcesses();
            if (procinfos != null) {
                for (int i = 0; i < procinfos.size(); i++) {
                    ActivityManager.RunningAppProcessInfo procInfo = procinfos.get(i);
                    //如果是前台应用,建议不杀
                    if (procInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        String[] pkgnames = procInfo.pkgList;
                        for (int j = 0; j < pkgnames.length; j++) {
                            try {
                                //获得应用名
                                ApplicationInfo appinfo = SystemMonitor.packageManager
                                        .getApplicationInfo(pkgnames[j], 0);
                                String appname = SystemMonitor.packageManager
                                        .getApplicationLabel(appinfo).toString();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Runs for every package in the process even when the label lookup
                            // above failed, since the catch only prints the error.
                            SystemMonitor.activityManager.killBackgroundProcesses(pkgnames[j]);
                        }
                    }
                }
            }
        } catch (Exception exc) {
        }

        // Any exception in the loop is swallowed above, so this notification is still reached and
        // the caller is not left waiting.
        if (SystemMonitor.handler != null) {
            SystemMonitor.handler.sendEmptyMessage(0);
        }
    }
}
