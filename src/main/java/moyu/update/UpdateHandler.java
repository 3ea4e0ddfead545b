/*
 * Central dispatcher for UpdateManager, bound through Handler() to the looper of the thread that
 * calls initHandler. Most messages record an UpdateState in stage, then either call checkProgress
 * to decide the next step or retry the failed step. Retries go through shouldRetry, and retryCount
 * is incremented only when a retry is actually made. Message 1 only forwards download progress to
 * the UI.
 */
package moyu.update;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler
{
    final UpdateManager owner;

    UpdateHandler(UpdateManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 1:
            // Multiplying by 1.0f first avoids integer division: arg1 30 and arg2 120 give 0.25 *
            // 100 = 25, not 0.
            UpdateUiManager.getInstance().updateProgress(message.arg1 * 1.0f / message.arg2 * 100);
            break;
        case 2:
            // versionReady must be set before checkProgress, which returns at once while it is
            // false.
            owner.stage = UpdateState.LoadVersionFinish;
            owner.resources.stopLoadThread();
            owner.versionReady = true;
            owner.checkProgress();
            break;
        case 3:
            owner.stage = UpdateState.LoadVersionFailed;
            // After two retries shouldRetry returns false and shows the failure or retry UI
            // instead.
            if(owner.shouldRetry())
            {
                owner.retryCount++;
                owner.resources.start();
            }
            break;
        case 4:
            // The remote dll version is copied to the local record before commitResources saves
            // the version file, so the saved file names the new dll.
            owner.resources.localVersions.dllVersion = owner.resources.remoteVersions.dllVersion;
            owner.stage = UpdateState.LoadDLLFinish;
            owner.dllInstaller.cancelDownloads();
            owner.commitResources();
            owner.gotoMainActivity();
            break;
        case 5:
            owner.stage = UpdateState.LoadDLLFailed;
            if(owner.shouldRetry())
            {
                owner.retryCount++;
                owner.dllInstaller.retryDownload();
            }
            break;
        case 9:
            owner.stage = UpdateState.MoveDLLFinish;
            owner.dllInstaller.cancelDownloads();
            // With stage MoveDLLFinish, checkProgress goes to the main activity once the splash
            // phase has finished.
            owner.resources.saveVersionFile();
            owner.checkProgress();
            break;
        case 10:
            owner.stage = UpdateState.MoveDLLFailed;
            // With stage MoveDLLFailed, checkProgress starts a fresh dll download once the splash
            // phase has finished.
            owner.checkProgress();
            break;
        case 11:
            owner.retryDllInstall();
            break;
        case 12:
        {
            UpdateUiManager.getInstance().showLoading();
            owner.checkProgress();
            // The result is discarded; the call only shows the failure or retry UI when the
            // retries are used up.
            owner.shouldRetry();
            break;
        }
        case 14:
            owner.stage = UpdateState.MoveResFinish;
            owner.resDownloader.commit();
            // resourcesReady is set after the commit so the following checkProgress passes its
            // resource checks.
            owner.resourcesReady = true;
            owner.checkProgress();
            break;
        case 15:
            owner.stage = UpdateState.MoveResFailed;
            if(owner.shouldRetry())
            {
                owner.retryCount++;
                if(owner.resDownloader != null)
                    owner.resDownloader.start();
            }
            break;
        // After a retry attempt this case falls through to default, which only breaks.
        case 17:
            owner.stage = UpdateState.DownResFailed;
            if(owner.shouldRetry())
            {
                owner.retryCount++;
                if(owner.resDownloader != null)
                    owner.resDownloader.retry();
            }
        default:
            break;
        }
    }
}
