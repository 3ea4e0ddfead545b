/*
 * Reads memory figures and the app's process information through ActivityManager, clears the cache
 * folder and starts background kills. The managers and the completion handler live in static
 * fields, so every instance and BackgroundKiller share whichever values the last constructor or
 * startBackgroundKill call set.
 */
package moyu.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Handler;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class SystemMonitor {
	ActivityManager.MemoryInfo memoryInfo;
	/**
	 * Static and replaced by each constructor call; memory getters return 0 or false while it is
	 * null.
	 */
	static ActivityManager activityManager = null;
	static PackageManager packageManager;
	private Context context;
	static Handler handler = null;
	
	/**
	 * Only this constructor sets packageManager, which BackgroundKiller needs in order to do any
	 * killing.
	 */
	public SystemMonitor(Activity activity) {
		if (activity == null) return;
		
		this.context = activity;
		activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = activity.getPackageManager();
		memoryInfo = new ActivityManager.MemoryInfo();
	}
	
	/**
	 * A null context leaves every field unset, so the instance methods return their defaults.
	 */
	public SystemMonitor(Context context) {
		if (context == null) return;
		
		this.context = context;
		activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		memoryInfo = new ActivityManager.MemoryInfo();
	}

	public long getAvailableMemory() {
		if (activityManager == null) return 0;
		
		activityManager.getMemoryInfo(memoryInfo);
		// availMem is in bytes, so this returns kilobytes.
		return memoryInfo.availMem / 1024;
	}

	/**
	 * Looks up one pid and returns its private dirty Dalvik memory, or 0 if the lookup fails or
	 * throws.
	 */
	public long getProcessDirtyMemory(int id) {
		if (this.context == null) return 0;
		
		long memory = 0;
		try {
			int[] pids = new int[]{id};
			Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);

			memory = memoryInfo[0].dalvikPrivateDirty;
		} catch (Exception e) {
		}
		return memory;
	}

	/**
	 * Returns 0 if no running process name equals the package name, or if the list is null and the
	 * loop throws.
	 */
	public int getProcessId() {
		if (this.context == null) return 0;
		
		int pid = 0;
		try {
			List<RunningAppProcessInfo> process = activityManager.getRunningAppProcesses();
			for (Iterator<RunningAppProcessInfo> i = process.iterator(); i.hasNext();) {
				RunningAppProcessInfo info = i.next();
				String processName = info.processName;
				// Matches the main process only, since secondary processes usually have a suffix
				// after the package name.
				if (this.context.getPackageName().equals(processName)) {
					pid = info.pid;
					break;
				}
			}

		} catch (Exception e) {
		}
		return pid;
	}

	/**
	 * Checks this.context but clears the cache of the context passed in. Only top-level entries
	 * are deleted, and a directory is deleted only if it is already empty.
	 */
	public void clearCache(Context context) {
		if (this.context == null) return;
		
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				file.delete();
			}
		}
	}
	
	/**
	 * The handler is stored statically before the thread starts, so BackgroundKiller can send
	 * message 0 to it when done.
	 */
	public void startBackgroundKill(Handler h) {
		handler = h;
		new BackgroundKiller(this).start();
	}
	
	public long getThreshold() {
		if (activityManager == null) return 0;
		
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.threshold / 1024;
	}
	
	public boolean isLowMemory() {
		if (activityManager == null) return false;
		
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.lowMemory;
	}
	
	public long getAvailableAboveThreshold() {
		if (activityManager == null) return 0;
		
		activityManager.getMemoryInfo(memoryInfo);
		// Example: 300,000,000 available bytes with a 100,000,000 threshold gives 195,312 KB. The
		// result turns negative once available memory drops below the threshold.
		return (memoryInfo.availMem - memoryInfo.threshold) / 1024 ;
	}
}
