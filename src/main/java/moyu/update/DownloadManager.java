/*
 * Starts and replaces the background workers that copy the bundled Assembly DLL and download a
 * DLL, and holds the state they share: context, the outward handler that receives result codes,
 * savePath, progress and the progress handler. Each start method interrupts the previous thread
 * before creating a new one. The workers only notice an interrupt during their final sleep, so an
 * interrupted thread may still finish its copy or download.
 */
package moyu.update;

import android.content.Context;
import android.os.Handler;

public class DownloadManager {
    Context context;
    Handler handler;
	public DownloadManager(Context context,Handler handler) {
		this.context=context;
		this.handler=handler;
	}
	String dllDir = "";
	String baseUrl = "";
	String packageName = "";
	String savePath;
	float progress;
	DllDownloadThread dllThread;
	AssemblyCopyThread assemblyThread;
	/**
	 * Built with Handler's no-argument constructor, so it binds to the looper of the thread that
	 * creates this DownloadManager.
	 */
	Handler progressHandler = new DownloadHandler(this);

    public void startAssemblyCopy(){
        try {
            if (assemblyThread != null) {
                assemblyThread.interrupt();
            }
            assemblyThread = new AssemblyCopyThread(this);
            assemblyThread.start();

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
	/**
	 * Ignores null or empty URLs. The worker's file name is the text after the last slash, e.g. a
	 * URL ending in /res/Assembly-CSharp.dll gives Assembly-CSharp.dll.
	 */
	public void startDllDownload(String startUrl) {
		if(startUrl==null||startUrl.equals(""))
		    return;
		baseUrl =startUrl;
        if (dllThread != null) {
            dllThread.interrupt();
        }
        if (assemblyThread != null) {
            assemblyThread.interrupt();
        }
        try {
            dllThread = new DllDownloadThread(this);
            String[] arr = baseUrl.split("/");
            dllThread.fileName = arr[arr.length - 1];
            dllThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	/**
	 * Reuses the baseUrl stored by the last startDllDownload. Unlike that method it leaves the
	 * copy thread running, and if the new thread fails to start it reports 5 through handler.
	 */
	public void retryDownload() {
		try{
			if(dllThread!=null)
			{
				dllThread.interrupt();
			}
			 dllThread = new DllDownloadThread(this);
			 String[] arr = baseUrl.split("/");
			 dllThread.fileName = arr[arr.length - 1];
			 dllThread.start();
		 } catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(5);
		 }
	}
	public void cancelDownloads(){
        if(dllThread!=null)
        {
            dllThread.interrupt();
        }
        if(assemblyThread!=null)
        {
            assemblyThread.interrupt();
        }
	}
}
