/*
 * Downloads one file over HTTP into the app's internal files directory on a background thread, and
 * publishes progress through the owning DownloadManager. The URL is owner.baseUrl with
 * AppConfig.cdnVersion appended, and the local name comes from the fileName field, which
 * DownloadManager sets before start. Each written chunk updates owner.progress and posts message 1
 * to owner.progressHandler. Message 4 marks the end of the file, and message 5 marks any failure:
 * storage not mounted, a status other than 200 or 206, or an error during I/O.
 */
package moyu.update;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import moyu.device.FileUtil;

class DllDownloadThread extends Thread {
    final DownloadManager owner;

    public String fileName = "";

    DllDownloadThread(DownloadManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 判断SD卡是否已挂载
        {
            try {
                File file = owner.context.getFilesDir();
                owner.savePath = file.getPath();
                URL url = new URL(owner.baseUrl+AppConfig.cdnVersion); // 创建URL
                // Always 0 here, so the range header asks for the whole entity from the first
                // byte, and the progress total equals the reported content length.
                long nStartPos = 0;
                int nRead = 0;
                File dir = new File(owner.savePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File dllFile = new File(owner.savePath, fileName);
                if (dllFile.exists()) {
                    // The file is opened for append below, so an earlier copy must be removed
                    // first or the new download would follow its old bytes.
                    FileUtil.deleteRecursively(dllFile, false);
                }
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(60000);
                conn.setUseCaches(false);
                conn.setRequestProperty("Connection", "Keep-Alive");// 设置连接方式是持续连接
                conn.addRequestProperty("range", "bytes=" + nStartPos + "-");// 设置获取实体数据的范围
                conn.getContentLength();
                conn.connect();
                int responseCode = conn.getResponseCode();
                // 206 is accepted alongside 200 because the request carries a range header, and a
                // server that honours the range replies with partial content.
                if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
                    long nEndPos = conn.getContentLength();// 其实这里得到的是要取数据的长度，如果是取一部分数据，则和整个资源的长度是不一样的
                    nEndPos += nStartPos;
                    is = conn.getInputStream();// 获取实体数据的输入流，建议不要用字符流，因为有些响应可能是二进制数据的
                    os = new BufferedOutputStream(new FileOutputStream(dllFile, true));
                    byte[] buff = new byte[2048];
                    long nWritePos = nStartPos;
                    try {
                        while ((nRead = is.read(buff)) != -1) {
                            os.write(buff, 0, nRead);
                            nWritePos += nRead;
                            // Percentage of bytes written over the expected total, e.g. 4096 bytes
                            // written of a 16384-byte content length with a start of 0 gives 4096
                            // / 16384 * 100 = 25.0.
                            owner.progress = nWritePos * 1.0F / nEndPos * 100.0F;
                            // DownloadHandler reads owner.progress when it processes this message,
                            // so it shows whatever value was last written by then, not necessarily
                            // the value at send time.
                            owner.progressHandler.sendEmptyMessage(1);
                        }
                        //下载完成
                        if (nRead == -1) {
                            owner.handler.sendEmptyMessage(4); // 下载文件结束
                        }
                    } catch (Exception e) {
                        Log.d("Android", "Read warm");
                        owner.handler.sendEmptyMessage(5); // 下载失败
                    }
                    os.close();
                    is.close();
                } else {
                    // On a rejected status the package-named dll folder in external storage is
                    // deleted before reporting failure, and owner.packageName and owner.dllDir are
                    // set as a side effect.
                    owner.packageName = owner.context.getPackageName();
                    owner.dllDir = Environment.getExternalStorageDirectory() + "/" + owner.packageName + "/dll";
                    FileUtil.deleteRecursively(new File(owner.dllDir), true);
                    owner.handler.sendEmptyMessage(5); // 下载失败
                }
                conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                owner.handler.sendEmptyMessage(5); // 下载失败
                return;
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            owner.handler.sendEmptyMessage(5); // 下载失败
        }
        try {
            sleep(30L);
        } catch (InterruptedException e) {
        }

    }


}
