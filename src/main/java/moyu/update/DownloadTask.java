/*
 * A download thread that fetches the manager's URL into a folder on external storage, resuming a
 * partial file with an HTTP range request. It writes progress and paths into fields of
 * DownloadManager2 and posts handler messages: 1 for progress, 2 for completion, 3 for failure
 * after retries. After an incomplete, uncancelled run it starts a fresh DownloadTask for the same
 * URL, so one download can pass through several threads in sequence.
 */
package moyu.update;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * fileName must be set before start(); the retry path below sets it from the last URL segment.
 */
class DownloadTask extends Thread {
    final DownloadManager2 manager;
    // 需要进行下载的文件名
    public String fileName = "";
    // 下载完成标志
    private Boolean finished = false;

    /**
     * The manager holds the URL, folder names, handler, progress dialog, cancel flag and retry
     * counter this task reads and updates.
     */
    DownloadTask(DownloadManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The flag belongs to this thread, and only a fully read stream sets it back to true.
        finished = false;// 每次重新执行该线程,都将完成标志设置为false
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        OutputStream fileOutputStream = null;
        // Without mounted external storage nothing is downloaded; finished stays false, so the
        // retry logic at the end still runs.
        try {
            // 只有在有外存的时候才进行创建文件夹等操作,否则不进行
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // 绝对路径
                String SDPath = Environment.getExternalStorageDirectory()
                        .toString();

                // mkdir creates only the last level, so the storage root must already exist.
                File dirFile = new File(SDPath, manager.dirName);
                if (!dirFile.exists()) {
                    dirFile.mkdir();// 建立存放下载文件的文件夹
                }
                // Published on the manager so other code can find where the file is saved.
                manager.localPath = SDPath + "/" + manager.dirName + "/" + manager.subDir;
                // 得到下载的内容对应的网络地址
                URL url = new URL(manager.url);

                File createFile = new File(manager.localPath);
                if (!createFile.exists()) {// 如果没有文件夹就创建该文件夹
                    createFile.mkdir();
                }
                File file = new File(manager.localPath, fileName);// 下载保存的文件
                // 进行断点下载时要在保持原有数据不删除的情况下做的追加保存
                long current = 0;
                // The current file length becomes the range start, so a file of 1000 bytes
                // requests "bytes=1000-".
                if (file.exists()) {
                    current = file.length();// 文件已经下载好的大小(字节大小)
                }
                conn = (HttpURLConnection) url
                        .openConnection();
                conn.setConnectTimeout(1000 * 120);
                conn.setUseCaches(true);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.addRequestProperty("range", "bytes=" + current + "-");// 断点续传  
                // The returned value is ignored here; the length is read again after the response
                // arrives.
                conn.getContentLength();// 获得文件内容长度  
                conn.connect();
                int responseCode = conn.getResponseCode();
                // 响应码206为部分内容(断点续传),响应码200为完整内容
                if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
                    // A 200 means the server ignored the range and sent the whole file, so
                    // counting starts over and the file is overwritten instead of appended.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        current = 0;// 完整内容: 不保留已下载的部分, 从头写入
                    }
                    // The content length covers only the bytes sent now: 1000 bytes on disk plus a
                    // 206 of 500 bytes gives 1500 in total.
                    long fileLength = conn.getContentLength() + current;// 文件总大小，已经下载好的和未下载好的
                    inputStream = conn.getInputStream();
                    // The append flag is true only for 206, which keeps the existing bytes in
                    // front of the new ones.
                    fileOutputStream = new BufferedOutputStream(
                            new FileOutputStream(file, responseCode == HttpURLConnection.HTTP_PARTIAL));// 部分内容以追加方式写入
                    byte[] buffer = new byte[1024 * 2];
                    int readBytes = 0;// 每次读到的字节
                    // The cancel flag is checked before each read, so cancelling stops within one
                    // 2 KB buffer.
                    while (!manager.cancelled
                            && (readBytes = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, readBytes);
                        current += readBytes;

                        // Percent of the total: 750 of 1500 bytes gives 50.
                        manager.progress = current * 1.0f / fileLength * 100;
                        // 通知进度更新
                        manager.handler.sendEmptyMessage(1);
                    }
                    // readBytes reaches -1 only when the stream ends; a cancelled loop leaves the
                    // last count, so no completion is sent.
                    if (readBytes == -1) {
                        finished = true;
                        manager.handler.sendEmptyMessage(2);
                    }
                    inputStream.close();
                    fileOutputStream.close();
                } else {
                    // 请求失败时删除以包名命名的目录
                    manager.dirName = manager.context.getPackageName();
                    // Any response other than 200 or 206 deletes the folder named after the
                    // package, together with everything in it.
                    manager.savePath = Environment.getExternalStorageDirectory() + "/" + manager.dirName;
                    manager.deleteRecursively(new File(manager.savePath), true);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the streams again if an exception skipped the closes above.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Runs after every attempt, successful or not, and before any retry is started.
        manager.progressDialog.dismiss(); // 结束掉进度条对话框
        // 如果下载未完成且未取消,重新启动一个下载线程; 重试两次后仍失败则显示失败界面
        if (finished != true && !manager.cancelled) {
            // Post-increment: counting from 0, the first two failures start a retry, and the third
            // sends message 3 and stops.
            if (manager.retryCount++ >= 2) {
                manager.handler.sendEmptyMessage(3);
                return;
            }
            // Interrupts the previous thread stored on the manager before it is replaced with a
            // new one.
            if (manager.thread != null) {
                manager.thread.interrupt();
            }
            manager.thread = new DownloadTask(manager);
            String[] pureSplit = manager.url.split("/");// 分割成字符串数组，通过对最后一位字符串的获取得文件名
            manager.thread.fileName = pureSplit[pureSplit.length - 1];
            manager.currentFileName = manager.thread.fileName;
            manager.thread.start();
        }
    }
}
