/*
 * Extracts the zip resource packs named in AppConfig.resourceNames, one at a time, into the app's
 * external files directory, and keeps progress in AppConfig.unzipIndex and a status JSON file.
 * startNextResource chooses where to begin. startUnzip starts an UnzipThread, which opens the pack
 * and calls unzipStream on that worker thread. The thread reports to UnzipHandler with message 6
 * (pack done) or 8 (failure), and the handler starts the next pack or restarts the current one.
 * The shared index is -2 when nothing was started, -1 once every pack is done, and otherwise the
 * position of the current pack.
 */
package moyu.update;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import moyu.device.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceUnpacker
{
    Context context;

    /**
     * The handler's constructor calls Handler() implicitly, so it binds to the looper of the
     * thread that builds this object, which must therefore have one.
     */
    Handler handler = new UnzipHandler(this);

    public ResourceUnpacker(Context context)
    {
        this.context = context;
    }

    int attempts = 0;
    /**
     * -2 means no pack was started, and the handler's increment then turns it into -1, which ends
     * the sequence.
     */
    int index = -2;

    public void startNextResource()
    {
        if(!AppConfig.skipUnzip)
        {
            // Example: a saved asset version "1.0" with app version "1.1" restarts from pack 0
            // even if earlier packs were extracted.
            if(isVersionChanged())
            {
                // 如果版本变了, 则从第一个资源包重新开始
                AppConfig.unzipIndex = 0;
                index = AppConfig.unzipIndex;
                attempts = 0;
                startUnzip(AppConfig.resourceNames[index]);
            }
            else if(AppConfig.unzipIndex < AppConfig.resourceNames.length)
            {
                // Resumes from the saved count, so with unzipIndex 2 of 5 packs the third pack is
                // extracted next.
                index = AppConfig.unzipIndex;
                attempts = 0;
                startUnzip(AppConfig.resourceNames[index]);
            }
            else
            {
                // Everything is already extracted; message 6 is still sent so the finish callback
                // reaches Unity, and the handler turns -2 into -1 without starting another pack.
                index = -2;
                handler.sendEmptyMessage(6);
            }
        }
        else
        {
            index = -2;
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * 解压缩, 全部解压完成时返回 true
     */
    public boolean unzipStream(InputStream inputStream, String unzipPath) {

        // Closing the ZipInputStream through try-with-resources also closes the stream it wraps.
        try(ZipInputStream zis = new ZipInputStream(inputStream))
        {
            ZipEntry ze;
            // 线程被中断 (已开始新的解压或停止解压) 后不再写入
            while(!Thread.currentThread().isInterrupted() && (ze = zis.getNextEntry()) != null)
            {
                // ---------------- 创建文件------------
                // 就是压缩包中的的文件名.扩展名
                String filename = ze.getName();
                // 目录
                if(ze.isDirectory())
                {
                    // 去掉末尾的分隔符后创建目录
                    filename = filename.substring(0, filename.length() - 1);
                    // Directory entries end with a separator, so "img/" becomes "img" and is
                    // created under unzipPath.
                    File fileDir = new File(unzipPath + File.separator + filename);
                    fileDir.mkdirs();
                    continue;
                }
                // 文件
                File file = new File(unzipPath + File.separator + filename);
                if(file.exists())
                {
                    FileUtil.deleteRecursively(file, false);
                }
                // 创建文件前先创建目录，否则getNextEntry中的子目录加不进来
                try
                {
                    file.getParentFile().mkdirs();
                }
                catch(Exception e)
                {
                }
                file.createNewFile();
                try(FileOutputStream fos = new FileOutputStream(file))
                {
                    byte[] buf = new byte[2048];
                    int len;
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // this loop writes exactly one entry.
                    while((len = zis.read(buf)) != -1)
                    {
                        fos.write(buf, 0, len);
                        fos.flush();
                    }
                }
            }
            // An interrupted thread returns false even if it reached the last entry, so a
            // superseded extraction never reports the pack as done.
            return !Thread.currentThread().isInterrupted();
        }
        catch(FileNotFoundException e)
        {
            // On an I/O error, message 8 asks the handler to restart the current pack, and false
            // stops UnzipThread from also sending 6.
            errorMessage = e.getMessage();
            handler.sendEmptyMessage(8);
            e.printStackTrace();
        }
        catch(IOException e)
        {
            errorMessage = e.getMessage();
            handler.sendEmptyMessage(8);
            e.printStackTrace();
        }
        return false;
    }

    String resourcePath;
    UnzipThread unzipThread;

    public void startUnzip(String resName)
    {
        // Set before the new thread starts, because UnzipThread reads resourcePath when it opens
        // the pack.
        resourcePath = resName;

        try
        {
            // The previous thread is interrupted but not waited for, so it may write one more
            // entry before it sees the flag.
            if(unzipThread != null)
                unzipThread.interrupt();

            unzipThread = new UnzipThread(this);
            unzipThread.start();
        }
        catch(Exception e)
        {
        }
    }

    String errorMessage;

    /**
     * 保存的版本为空或与当前版本不同, 且有资源包需要解压
     */
    public boolean isVersionChanged()
    {
        // Example: with an empty resourceNames this is false even when versions differ, which
        // keeps startNextResource from reading index 0 of an empty array.
        return (AppConfig.assetVersion == null
            || AppConfig.assetVersion.equals("")
            || !AppConfig.assetVersion.equals(AppConfig.appVersionName))
            && AppConfig.resourceNames.length > 0;
    }

    public void stopUnzip()
    {
        if(unzipThread != null)
            unzipThread.interrupt();
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * Records the app version, special resource version, dll version and unzipIndex (the number of
     * packs finished) for UnzipHandler to write to configFilePath; a JSONException leaves whatever
     * keys were already added.
     */
    public String buildStatusJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("apkVersion", AppConfig.appVersionName);
            json.put("assestVersion", AppConfig.appVersionName);
            // Reads the UpdateManager singleton's resources field, so this needs
            // UpdateManager.start to have created it.
            json.put("specialResVersion", UpdateManager.getInstance().resources.localVersions.specialResVersion);
            json.put("dllVersion", AppConfig.dllVersion);
            json.put("unzipcount", AppConfig.unzipIndex);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return json.toString();
    }

}
