/*
 * Runs UI steps for DownloadManager2 on the looper of the thread that created it, since the
 * constructor calls Handler() implicitly. What 1 refreshes the progress bar and percent text and
 * shows the dialog if it is hidden. What 2 closes the dialog and calls onFinished, and what 3
 * shows the failure screen.
 */
package moyu.update;

import android.os.Handler;
import android.os.Message;

class UpdateDialogHandler extends Handler
{
    final DownloadManager2 owner;

    UpdateDialogHandler(DownloadManager2 owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 1:
            // 更新进度条
            owner.progressBar.setProgress((int)owner.progress);
            // Example: 45.678 * 100 rounds to 4568, and the float cast before dividing by 100
            // keeps the decimals, giving "45.68%".
            owner.progressText.setText((float)Math.round(owner.progress * 100) / 100 + "%");
            if(!owner.progressDialog.isShowing())
                owner.progressDialog.show();
            break;
        case 2:
            // 如果下载成功
            if(owner.progressDialog.isShowing())
                owner.progressDialog.dismiss();
            owner.onFinished();
            break;
        case 3:
            // 重试后仍下载失败
            UpdateUiManager.getInstance().showFailed();
            break;
        }
    }
}
