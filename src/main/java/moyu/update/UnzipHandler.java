/*
 * Advances the unpack sequence on the looper of the thread that created ResourceUnpacker. Message
 * 6 reports the finished index to Unity, then increments index. It then saves progress and starts
 * the next pack, or sets index to -1 when all packs are done. Message 8 logs the error and
 * restarts the current pack when index names a real pack.
 */
package moyu.update;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import moyu.MainActivityBase;
import moyu.device.FileUtil;

class UnzipHandler extends Handler
{
    final ResourceUnpacker owner;

    UnzipHandler(ResourceUnpacker owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 6:
        {
            try
            {
                // Any exception from the Unity call is ignored so the sequence still advances.
                UnityPlayer.UnitySendMessage(MainActivityBase.CALLBACK_GAMEOBJECT_NAME, "",
                    "" + owner.index);
            }
            catch(Exception e)
            {

            }
            try
            {
                // 任务完成
                owner.index++;

                // Example with 3 packs: after pack 0, index 1 is saved and pack 1 starts; after
                // pack 2, index 3 equals the length, so it becomes -1 and the sequence stops. An
                // index of -2 from a skip becomes -1 and does nothing here.
                if(owner.index >= 0)
                {
                    // 完成单个任务,继续开始下一个
                    AppConfig.unzipIndex = owner.index;
                    if(owner.index < AppConfig.resourceNames.length)
                    {
                        // The status is written before the next pack starts, so a restart resumes
                        // at the pack that was running.
                        FileUtil.writeText(owner.buildStatusJson(), AppConfig.configFilePath);
                        owner.startUnzip(AppConfig.resourceNames[owner.index]);
                    }
                    if(owner.index == AppConfig.resourceNames.length)
                    {
                        // 已经完成所有任务
                        owner.index = -1;
                        // The final status records unzipIndex equal to the pack count, which makes
                        // startNextResource skip extraction next time unless the version changes.
                        FileUtil.writeText(owner.buildStatusJson(), AppConfig.configFilePath);
                        owner.stopUnzip();
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            break;
        }
        case 8:
            // The index check keeps -1 and -2, the finished and skipped states, from restarting
            // any pack.
            Log.e("", owner.errorMessage);

            // 任务失败, 重新解压当前资源包
            if(owner.index >= 0 && owner.index < AppConfig.resourceNames.length)
                owner.startUnzip(AppConfig.resourceNames[owner.index]);
            break;
        }
    }
}
