/*
 * Copies a DLL bundled on the class path under /assets/bin/Data/Managed/ into the app's internal
 * files directory on a background thread, and reports the result to the owning DownloadManager's
 * handler. run first requires external storage to be mounted, then sets owner.savePath and streams
 * the resource across in 2048-byte chunks. Message 9 is sent when the copy reaches the end of the
 * resource, and 10 is sent when storage is not mounted, the resource is missing or an IOException
 * occurs.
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

import moyu.device.FileUtil;

class AssemblyCopyThread extends Thread {
    final DownloadManager owner;

    /**
     * Serves both as the resource name under the Managed path and as the name of the target file
     * in savePath.
     */
    public String assemblyFileName = "Assembly-CSharp.dll";

    AssemblyCopyThread(DownloadManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        OutputStream os = null;
        InputStream is = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 判断SD卡是否已挂载
        {
            try {
                int nRead = 0;

                File file = owner.context.getFilesDir();
                // DllDownloadThread sets owner.savePath the same way, so both workers write into
                // the same directory.
                owner.savePath = file.getPath();
                File dir = new File(owner.savePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File dllFile = new File(owner.savePath, assemblyFileName);
                // The output stream below opens in append mode, so a leftover file would otherwise
                // keep its old bytes with the new copy added after them.
                if (dllFile.exists()) {
                    FileUtil.deleteRecursively(dllFile, false);
                }
                is = this.getClass().getResourceAsStream("/assets/bin/Data/Managed/" + assemblyFileName);
                if (is == null) {
                    Log.e("缺失资源", "/assets/" + assemblyFileName);
                    owner.handler.sendEmptyMessage(10);
                    return;
                }
                os = new BufferedOutputStream(new FileOutputStream(dllFile, true));
                byte[] buff = new byte[2048];
                while ((nRead = is.read(buff)) != -1) {
                    os.write(buff, 0, nRead);
                }
                os.close();
                is.close();
                // The read loop ends only when read returns -1, so this sends completion each time
                // the copy reaches the end of the resource.
                if (nRead == -1) {
                    owner.handler.sendEmptyMessage(9); //复制结束
                }
            } catch (IOException e) {
                e.printStackTrace();
                owner.handler.sendEmptyMessage(10); // 复制失败
                return;
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            owner.handler.sendEmptyMessage(10); // 复制失败
        }
        try {
            sleep(30L);
        } catch (InterruptedException e) {
        }

    }


}
