/*
 * Asks the user whether to install a newer app version, downloads the package on a DownloadTask
 * thread while a progress dialog is shown, and then opens the system installer. startDownload
 * splits the address from the version and shows the prompt, whose buttons go to UpdateListener and
 * NoRemindListener. retry builds the progress dialog once and reuses it, replaces any earlier task
 * and names the file after the address. cancel only sets a volatile flag that another thread can
 * see. onFinished builds the install intent from localPath and currentFileName, so both must point
 * at the saved file before it runs.
 */
package moyu.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import moyu.device.FileUtil;

/**
 * 应用更新: 询问, 下载安装包并显示进度, 完成后打开安装界面
 */
public class DownloadManager2
{
    Context context;
    Handler handler;
    // 安装包地址
    String url;
    String newVersion;
    // 外存下的保存目录
    String dirName;
    String subDir = "download";
    String localPath;
    String savePath;
    String currentFileName;
    DownloadTask thread;
    float progress;
    volatile boolean cancelled = false;
    // 下载失败后的重试次数
    int retryCount;
    boolean noRemind = false;
    AlertDialog progressDialog;
    ProgressBar progressBar;
    TextView progressText;

    public DownloadManager2(Context context)
    {
        this.context = context;
        this.handler = new UpdateDialogHandler(this);
        this.dirName = context.getPackageName();
    }

    /** url: 安装包地址#新版本号 */
    public void startDownload(String url)
    {
        // Example: "a/b/game.apk#1.2.0" gives the address "a/b/game.apk" and the version "1.2.0";
        // text without "#" is used whole as the address, with an empty version.
        String[] parts = url.split("#");
        this.url = parts[0];
        newVersion = parts.length > 1 ? parts[1] : "";
        new AlertDialog.Builder(context)
            .setTitle(StringResIds.soft_update_title)
            .setMessage(context.getString(StringResIds.soft_update_info, newVersion))
            .setPositiveButton(StringResIds.soft_update_updatebtn, new UpdateListener(this))
            .setNegativeButton(StringResIds.soft_update_later, new NoRemindListener(this))
            .setCancelable(false)
            .show();
    }

    /** 开始 (重新) 下载 */
    void retry()
    {
        // Reset on every start, so a download restarted after a cancel begins with a cleared flag
        // and counts its retries from zero again.
        cancelled = false;
        retryCount = 0;
        // Built only on the first call; later calls reuse the same dialog and views and only show
        // it again.
        if(progressDialog == null)
        {
            View view = View.inflate(context,
                context.getResources().getIdentifier("softupdate_progress", "layout", context.getPackageName()), null);
            progressBar = view.findViewById(
                context.getResources().getIdentifier("update_progress", "id", context.getPackageName()));
            progressText = view.findViewById(
                context.getResources().getIdentifier("textView", "id", context.getPackageName()));
            progressDialog = new AlertDialog.Builder(context)
                .setTitle(StringResIds.soft_updating)
                .setView(view)
                .setNegativeButton(StringResIds.soft_update_cancel, new CancelListener(this))
                .setCancelable(false)
                .create();
        }
        progressDialog.show();
        // The field holds one task at a time, so an earlier task is interrupted before it is
        // replaced.
        if(thread != null)
            thread.interrupt();
        thread = new DownloadTask(this);
        // The file name is the text after the last "/": "a/b/game.apk" gives "game.apk". An
        // address ending in "/" gives the segment before it, because split drops trailing empty
        // strings.
        String[] pureSplit = url.split("/");
        thread.fileName = pureSplit[pureSplit.length - 1];
        // Kept on the manager so that onFinished can still find the file after the task has ended.
        currentFileName = thread.fileName;
        thread.start();
    }

    void cancel()
    {
        cancelled = true;
    }

    void deleteRecursively(File file, boolean deleteFolder)
    {
        FileUtil.deleteRecursively(file, deleteFolder);
    }

    /** 下载完成, 打开安装界面 */
    void onFinished()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(localPath, currentFileName)),
            "application/vnd.android.package-archive");
        // Required when context is not an Activity, because starting an activity from any other
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
