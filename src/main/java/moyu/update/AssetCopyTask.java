/*
 * The body of the thread started by copyAsync. It resets the shared success flag, runs the
 * recursive copy on this thread, then posts 1 or 0 to the owner's main-looper handler.
 */
package moyu.update;

import android.os.Message;

class AssetCopyTask implements Runnable
{
    final AssetCopier owner;

    final String sourcePath;
    final String targetPath;

    AssetCopyTask(AssetCopier owner, String path, String storage)
    {
        this.owner = owner;
        sourcePath = path;
        targetPath = storage;
    }

    public void run()
    {
        // 任何一个文件复制失败都会清除该标志
        owner.copySucceeded = true;
        owner.copyAssets(owner.context, sourcePath, targetPath);
        if(owner.copySucceeded)
        {
            Message message = owner.handler.obtainMessage(1);
            message.sendToTarget();
        }
        else
        {
            // errorMessage holds the message of the last path that failed during this copy.
            Message message = owner.handler.obtainMessage(0, owner.errorMessage);
            message.sendToTarget();
        }
    }
}
