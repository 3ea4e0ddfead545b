package moyu.update;

import android.os.Message;

class AssetCopyTask implements Runnable
{
    final AssetCopier owner;

    final String sourcePath;
    final String targetPath;

    AssetCopyTask(AssetCopier assetcopier1, String path, String storage)
    {
        owner = assetcopier1;
        sourcePath = path;
        targetPath = storage;
    }

    public void run()
    {
        owner.copyAssets(owner.context, sourcePath, targetPath);
        if(owner.copySucceeded)
        {
            Message message = owner.handler.obtainMessage(1);
            message.sendToTarget();
        }
        else
        {
            Message message = owner.handler.obtainMessage(0, owner.errorMessage);
            message.sendToTarget();
        }
    }
}
