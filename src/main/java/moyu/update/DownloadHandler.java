/*
 * Handles progress messages from DllDownloadThread: message 1 pushes the owner's current progress
 * value to UpdateUiManager, and every other code is ignored.
 */
package moyu.update;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
    final DownloadManager owner;

    DownloadHandler(DownloadManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                UpdateUiManager.getInstance().updateProgress(owner.progress);
                break;
            default:
                break;
        }
    }
}
