/*
 * Copies a tree of APK assets into a storage directory on a background thread and reports the
 * outcome on the main thread. copyAsync starts an AssetCopyTask on a new thread. The task sets
 * copySucceeded, runs the recursive copyAssets, then posts message 1 (success) or 0 (failure with
 * errorMessage) to the handler. AssetCopyHandler hands that message to the listener. The worker
 * writes copySucceeded and errorMessage and then reads them back to choose the message. The
 * listener should be set before the copy ends, because a result that arrives while it is null is
 * dropped.
 */
package moyu.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier
{

    private static AssetCopier instance = null;

    /**
     * Only the context from the first call is kept, and later calls return the same object
     * whatever context they pass.
     */
    public static AssetCopier getInstance(Context context)
    {
        if(instance == null)
            instance = new AssetCopier(context);
        return instance;
    }

    private AssetCopier(Context context)
    {
        this.context = context;
    }

    final void copyAssets(Context context, String path, String storage)
    {
        try
        {
            // A path that lists child entries is treated as a directory and recursed into; a path
            // that lists nothing is opened as a file.
            String entries[] = context.getAssets().list(path);
            if(entries.length > 0)
            {
                // 文件夹
                File file = new File(storage);

                // 如果文件夹不存在，则创建
                if(!file.exists())
                    file.mkdirs();
                for(String sub : entries)
                {
                    // At the asset root the child name is used alone, so "" and "data" give "data"
                    // rather than "/data".
                    if(!path.equals(""))
                        copyAssets(context, path + File.separator + sub, storage + File.separator + sub);
                    else
                        copyAssets(context, sub, storage + File.separator + sub);
                }
            }
            else
            {
                File file = new File(storage);

                // 文件
                try(InputStream is = context.getAssets().open(path);
                    FileOutputStream fos = new FileOutputStream(file))
                {
                    byte[] buf = new byte[1024];
                    int count = 0;
                    while((count = is.read(buf)) != -1)
                    {
                        fos.write(buf, 0, count);
                    }
                    fos.flush();
                }
            }
        }
        catch(Exception e)
        {
            // A failure is caught inside the call for that one path, so the parent loop goes on
            // copying its siblings; errorMessage keeps the message of the last failure.
            e.printStackTrace();
            errorMessage = e.getMessage();
            copySucceeded = false;
        }
    }

    public AssetCopier copyAsync(String path, String storage)
    {
        new Thread(new AssetCopyTask(this, path, storage)).start();
        return this;
    }

    public void setListener(CopyListener listener)
    {
        this.listener = listener;
    }

    /**
     * AssetCopyTask sets this to true before each copy, and any failed path clears it.
     */
    volatile boolean copySucceeded = false;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though copying
     * runs on a worker thread.
     */
    Handler handler = new AssetCopyHandler(this, Looper.getMainLooper());
    String errorMessage;
    CopyListener listener;
    Context context;
}
