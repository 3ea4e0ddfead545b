/*
 * Singleton that drives the launch sequence. start shows the update UI, builds the start path and
 * starts VersionManager. Each UpdateHandler message then calls back into checkProgress, which
 * picks the next step from versionReady, resourcesReady, launchScheduled, stage and phase. When
 * the app version matches the remote one, resources are prepared first, then the dll, then
 * gotoMainActivity. Otherwise, after the splash phase, a DownloadManager2 downloads the new
 * package. gotoMainActivity starts ResourceUnpacker, launches mainClass, finishes the current
 * activity and sets phase so a later start takes the shortcut.
 */
package moyu.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import moyu.download.charmap.CharMap;

public class UpdateManager
{

    private static UpdateManager instance = null;

    public static UpdateManager getInstance()
    {
        if(instance == null)
            instance = new UpdateManager();
        return instance;
    }

    private Context context;
    private Handler handler;
    Class<?> mainClass;

    public VersionManager resources;
    public DownloadManager dllInstaller;
    public ResourceDownloader resDownloader;
    public ResourceUnpacker unpacker;

    public UpdateState stage;
    /**
     * gotoMainActivity sets gotoMain, and a later start then skips the update flow through
     * tryShortcut.
     */
    public LaunchStage phase = LaunchStage.first;

    public boolean preferLocal = true;
    public boolean remoteEnabled = false;
    public boolean versionReady = false;
    public boolean resourcesReady = false;
    /**
     * Set once a dll load starts so repeated checkProgress calls do not start it again.
     */
    boolean launchScheduled = false;

    /** 重试次数 */
    int retryCount;

    private String prefix = "";
    private String suffix = "";

    /**
     * Example: prefix "a/", path "b" and suffix ".x" give "a/b.x".
     */
    public String decorate(String shortPath)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(shortPath);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * context is stored first because hideSystemUi and tryShortcut use it. The handler is created
     * before UpdateUiManager.init and VersionManager receive it. On the shortcut path the method
     * returns before any of that.
     */
    public void start(Context context, Class<?> mainClass, String startPath, boolean undecorated)
    {
        this.context = context;
        this.mainClass = mainClass;
        hideSystemUi();

        CharMap.initMap();
        AppConfig.packageName = this.context.getPackageName();

        // True only when an earlier launch already set phase to gotoMain on this singleton.
        if(tryShortcut())
        {
            // 如果直接返回游戏界面, 则什么都不需要做
            return;
        }

        int layoutId =
            context.getResources().getIdentifier("downloaddll", "layout", context.getPackageName());
        ((Activity)context).setContentView(layoutId);
        initHandler();
        UpdateUiManager.getInstance().init(context, handler);
        UpdateUiManager.getInstance().show();

        // In offline mode or when undecorated is true, the path is used exactly as given.
        if (AppConfig.offline || undecorated)
        {
            // 如果是 本地模式, 不加前后缀
            AppConfig.startPath = startPath;
        }
        else
        {
            AppConfig.startPath = this.decorate(startPath);
        }

        // A null result from CharMap.mapChars shows the missing-resource screen and stops before
        // any version loading.
        AppConfig.startPath = CharMap.mapChars(AppConfig.startPath);
        if (AppConfig.startPath == null)
        {
            UpdateUiManager.getInstance().showMissingResource();
            return;
        }

        // checkProgress and UpdateHandler rely on this field from here on.
        resources = new VersionManager(context, handler);
        resources.start();
    }

    /**
     * Exceptions are swallowed, so a context that is not an Activity just leaves the window
     * unchanged.
     */
    public void hideSystemUi()
    {
        try
        {
            ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // 沉浸式全屏
            ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Shows the layout named black and posts GotoMainTask after 500 ms on the calling thread's
     * looper; a true result ends start.
     */
    public boolean tryShortcut()
    {
        try
        {
            if(phase == LaunchStage.gotoMain)
            {
                int id =
                    context.getResources().getIdentifier("black", "layout",
                        context.getPackageName());
                ((Activity)context).setContentView(id);
                new Handler().postDelayed(new GotoMainTask(this), 500);
                return true;
            }
        }
        catch(Exception e)
        {
        }
        return false;
    }

    /**
     * Called again after each stage completes; every call starts from the flags and does only the
     * step they allow.
     */
    public void checkProgress()
    {
        if(!versionReady)
            return;

        // A comparison result of 0 takes the no-app-update branch; any other result leads to the
        // package download.
        if(resources.compareVersion(AppConfig.appVersionName, resources.newVersionInfo.newVersion) == 0)
        {
            // 不需要更新
            startResourceDownload();
            // The first call only starts the resource download and returns here until message 14
            // sets resourcesReady.
            if(!resourcesReady)
                return;
            // 已经本地, 检查完成
            if(!resDownloader.finished)
                resDownloader.retry();
            if(!resourcesReady)
                return;
            UpdateUiManager.getInstance().hideProgress();

            // assetVersion is set before the dll load so the version file saved later records it.
            if(!launchScheduled && hasNewDll())
            {
                launchScheduled = true;
                resources.localVersions.assetVersion = AppConfig.appVersionName;
                startDllLoad();
            }

            // Leaving this activity waits for the splash phase, so the earlier steps only prepare
            // files.
            if(phase == LaunchStage.splashFinish)
            {
                // A finished dll move launches the main activity; a failed move starts a fresh dll
                // download.
                if(stage == UpdateState.MoveDLLFinish)
                    gotoMainActivity();
                if(stage == UpdateState.MoveDLLFailed)
                    retryDllInstall();
                if(!launchScheduled)
                {
                    // A result of -1 means the local dll is behind the remote one: depending on
                    // directDownDll it is downloaded at once or a failure screen is shown.
                    if(resources.compareLocalDllWithRemote() == -1)
                    {
                        if(AppConfig.directDownDll)
                        {
                            retryDllInstall();
                            return;
                        }
                        else
                        {
                            UpdateUiManager.getInstance().showDownloadFailed();
                            return;
                        }
                    }
                    // Without a scheduled dll load, the current versions are saved and the main
                    // activity opens directly.
                    resources.saveVersionFile();
                    gotoMainActivity();
                }
            }
        }
        else if(phase == LaunchStage.splashFinish)
        {
            UpdateUiManager.getInstance().hideProgress();
            // Example: resUrl "r/", newApkUrl "a.apk" and newVersion "2.0" give "r/a.apk#2.0".
            String url =
                resources.newVersionInfo.resUrl + resources.newVersionInfo.newApkUrl + "#"
                    + resources.newVersionInfo.newVersion;
            DownloadManager2 dm = new DownloadManager2(context);
            dm.startDownload(url);
        }
    }

    /**
     * Creates the downloader only once, so later checkProgress calls leave a running download
     * alone; checkInstallation runs before it is built.
     */
    public void startResourceDownload()
    {
        if(resDownloader == null)
        {
            resources.checkInstallation();
            resDownloader = new ResourceDownloader(context, handler);
            // With neither flag set nothing is downloaded, and message 14 marks resources ready
            // right away.
            if(preferLocal || remoteEnabled)
                resDownloader.start();
            else
                handler.sendEmptyMessage(14);
        }
    }

    /** 是否可以用本地资源模式 */
    public boolean isLocalReady()
    {
        // Equivalent to (preferLocal || remoteEnabled) and a comparison other than -1.
        return (preferLocal && resources.compareAppWithRemoteSpecial() != -1)
            || (!preferLocal && remoteEnabled && resources.compareAppWithRemoteSpecial() != -1);
    }

    /** 是否有新的dll */
    public boolean hasNewDll()
    {
        // With preferLocal, results 0 and 1 count as new; otherwise remoteEnabled must be set and
        // the result must be exactly 0.
        return (preferLocal && resources.compareAppWithRemoteDll() != -1)
            || (!preferLocal && remoteEnabled && resources.compareAppWithRemoteDll() == 0);
    }

    /**
     * Stops version loading first and reuses an existing DownloadManager.
     */
    void startDllLoad()
    {
        resources.stopLoadThread();
        if(dllInstaller == null)
            dllInstaller = new DownloadManager(context, handler);
        dllInstaller.startAssemblyCopy();
    }

    /**
     * Resetting retryCount gives the dll download its own two retries; the download uses the
     * remote resVersion.
     */
    void retryDllInstall()
    {
        resetRetry();
        resources.stopLoadThread();
        UpdateUiManager.getInstance().showMoveError();
        if(dllInstaller == null)
            dllInstaller = new DownloadManager(context, handler);
        dllInstaller.startDllDownload(resources.remoteVersions.resVersion);
    }

    /**
     * The unpacker is started before this activity finishes so extraction continues while the main
     * activity runs.
     */
    void gotoMainActivity()
    {
        initUnpacker();
        UpdateUiManager.getInstance().dismiss();
        // Set before the new activity starts so any later start call takes the shortcut.
        phase = LaunchStage.gotoMain;
        Intent intent = new Intent(context, mainClass);
        context.startActivity(intent);
        ((Activity)context).finish();
        ((Activity)context).overridePendingTransition(AnimResIds.fade_in, AnimResIds.normal);
    }

    /**
     * Created only once on the singleton, so repeated launches do not restart extraction.
     */
    void initUnpacker()
    {
        if(UpdateManager.getInstance().unpacker == null)
        {
            UpdateManager.getInstance().unpacker = new ResourceUnpacker(context);
            UpdateManager.getInstance().unpacker.startNextResource();
        }
    }

    public void resetRetry()
    {
        retryCount = 0;
    }

    /**
     * True while retryCount is 0 or 1, so two retries are allowed. After that, phase first returns
     * false silently. Version, dll-load and resource-move failures show the failure screen, and
     * any other stage shows the retry screen.
     */
    boolean shouldRetry()
    {
        if(retryCount < 2)
            return true;
        else if(phase != LaunchStage.first)
            if(stage == UpdateState.LoadVersionFailed || stage == UpdateState.LoadDLLFailed
                || stage == UpdateState.MoveResFailed)
            {
                UpdateUiManager.getInstance().showFailed();
            }
            else
                UpdateUiManager.getInstance().showRetry();
        return false;
    }

    public void commitResources()
    {
        resources.saveVersionFile();
    }

    /**
     * UpdateHandler calls Handler() implicitly, so it binds to the looper of the thread running
     * start.
     */
    public void initHandler()
    {
        handler = new UpdateHandler(this);
    }

}
