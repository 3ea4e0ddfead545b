/*
 * Fetches the special resource archive when the server's version is newer, unpacks it into the
 * app's external files folder, and reports each outcome to the handler as a message number. start
 * covers the local-resource case and only marks readiness. retry decides whether to download, and
 * if so runs run on a new thread. run saves the archive to the cache folder, unpacks it with
 * ResourceUnpacker and deletes it once unpacking has been tried. readyVersion is set only when
 * local resources are ready or after a successful unpack, and commit writes it to the version file
 * only when it is set.
 */
package moyu.update;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 特殊资源 (SpecialRes.zip): 服务器版本较新时下载并解压到游戏资源目录
 */
public class ResourceDownloader implements Runnable
{
    Context context;
    Handler handler;
    /** 解压使用 ResourceUnpacker.unzipStream */
    ResourceUnpacker unpacker;
    public volatile boolean finished = false;
    /** 已就位的特殊资源版本, commit 时写入版本文件 */
    String readyVersion;

    public ResourceDownloader(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        unpacker = new ResourceUnpacker(context);
    }

    /** 本地资源模式: 应用自带的特殊资源不比服务器旧时无需下载 */
    public void start()
    {
        // When local resources are ready, the remote special version is taken as already in place.
        // Message 14 is sent whether or not that is the case.
        if(UpdateManager.getInstance().isLocalReady())
        {
            readyVersion = UpdateManager.getInstance().resources.remoteVersions.specialResVersion;
            finished = true;
        }
        handler.sendEmptyMessage(14);
    }

    /** 检查服务器的特殊资源, 较新时下载 */
    public void retry()
    {
        VersionManager versions = UpdateManager.getInstance().resources;
        // A download happens only when the flag is 1 and the local version compares lower than the
        // remote one (-1). In every other case, including equal versions, the step counts as
        // finished with nothing fetched.
        if(versions.specialLoadFlag == 1 && versions.compareSpecialLocalWithRemote() == -1)
        {
            finished = false;
            // Both are cleared while the download thread runs. Only run's success path sets
            // finished back to true, so a failure leaves it false.
            UpdateManager.getInstance().resourcesReady = false;
            new Thread(this).start();
        }
        else
            finished = true;
    }

    @Override
    public void run()
    {
        VersionManager versions = UpdateManager.getInstance().resources;
        File zip = new File(context.getCacheDir(), "SpecialRes.zip");
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection)new URL(versions.remoteVersions.resFileName).openConnection();
            // Only connecting is limited, to 60 seconds; no read timeout is set here, so a stalled
            // transfer is not cut off by this code.
            conn.setConnectTimeout(60000);
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                handler.sendEmptyMessage(17); // 下载失败
                return;
            }
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(zip);
            // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
            byte[] buff = new byte[2048];
            int nRead;
            while((nRead = is.read(buff)) != -1)
                os.write(buff, 0, nRead);
            os.close();
            is.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            handler.sendEmptyMessage(17); // 下载失败
            return;
        }
        finally
        {
            if(conn != null)
                conn.disconnect();
        }
        // Unpacks into Android/data/<package>/files/ on external storage, the same folder layout
        // that AppDriver.appData reads.
        String path = Environment.getExternalStorageDirectory().toString() + "/Android/data/"
            + context.getPackageName() + "/files/";
        boolean unpacked = false;
        try
        {
            // Any IOException, such as a failure to open the archive, leaves unpacked false, just
            // as a false result from unzipStream does.
            unpacked = unpacker.unzipStream(new FileInputStream(zip), path);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        zip.delete();
        // On failure, finished and readyVersion keep their earlier values, so commit records no
        // new version.
        if(!unpacked)
        {
            handler.sendEmptyMessage(15); // 解压失败
            return;
        }
        // The version is recorded only at this point, so a failed download or unpack never moves
        // the version that commit writes forward.
        readyVersion = versions.remoteVersions.specialResVersion;
        finished = true;
        handler.sendEmptyMessage(14);
    }

    /** 记录已就位的特殊资源版本 */
    public void commit()
    {
        // Nothing to record when neither start nor run reached a ready state.
        if(readyVersion == null)
            return;
        VersionManager versions = UpdateManager.getInstance().resources;
        versions.localVersions.specialResVersion = readyVersion;
        versions.saveVersionFile();
    }
}
