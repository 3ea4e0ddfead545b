/*
 * Drives the update screen's views inside an Activity's layout: a loading panel with a description
 * and a progress bar, and a tip panel with one button. init must be called first with the Activity
 * whose layout holds these ids, because every other method works on the views it stores. showDesc
 * and showTip show one panel at a time. The tip button either finishes the activity or resets
 * retries and sends a message to the handler. One lazily created instance is shared through
 * getInstance.
 */
package moyu.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 更新界面 (downloaddll)
 */
public class UpdateUiManager
{
    private static UpdateUiManager instance = null;

    /**
     * Created on the first call and held in a plain static field, which AppDriver.newProcess
     * clears by reflection so that the next call builds a fresh instance.
     */
    public static UpdateUiManager getInstance()
    {
        if(instance == null)
            instance = new UpdateUiManager();
        return instance;
    }

    private Context context;
    private Handler handler;
    private View logo;
    private View loadingWnd;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private TextView descLabel;
    private View tipWnd;
    private TextView tipDesc;
    private TextView tipButton;

    public void init(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        logo = find("moyulogo");
        loadingWnd = find("updateloadingWnd");
        progressBar = (ProgressBar)find("downProgressBar");
        progressLabel = (TextView)find("downProgressLabel");
        descLabel = (TextView)find("downDescLabel");
        tipWnd = find("updateTipWnd");
        tipDesc = (TextView)find("updateDesc");
        tipButton = (TextView)find("btnupdate");
    }

    private View find(String name)
    {
        // Ids are resolved by name at runtime, so each name passed in init must exist as an id in
        // the current layout.
        return ((Activity)context).findViewById(
            context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    public void show()
    {
        logo.setVisibility(View.VISIBLE);
        showLoading();
        // 闪图显示完成, 开始检查
        UpdateManager.getInstance().phase = LaunchStage.splashFinish;
        handler.sendEmptyMessage(12);
    }

    public void updateProgress(float percent)
    {
        loadingWnd.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The bar takes the whole-number part: 45.678 becomes 45.
        progressBar.setProgress((int)percent);
        // The label keeps two decimals: 45.678 × 100 = 4567.8, which rounds to 4568, and dividing
        // by 100 shows "45.68%"; a whole value such as 50 shows "50.0%".
        progressLabel.setText((float)(Math.round(percent * 100)) / 100 + "%");
    }

    public void showLoading()
    {
        showDesc(StringResIds.version_network);
    }

    public void hideProgress()
    {
        loadingWnd.setVisibility(View.GONE);
    }

    public void showMissingResource()
    {
        showTip(StringResIds.config_file_no_exit, StringResIds.confirm, 0);
    }

    public void showDownloadFailed()
    {
        showTip(StringResIds.dll_update_tip, StringResIds.soft_update_updatebtn, 11);
    }

    public void showMoveError()
    {
        showDesc(StringResIds.dllInfo_network);
    }

    public void showFailed()
    {
        showTip(StringResIds.versionInfo_network, StringResIds.confirm, 0);
    }

    public void showRetry()
    {
        showTip(StringResIds.error_network, StringResIds.soft_update_updatebtn, 17);
    }

    public void dismiss()
    {
        loadingWnd.setVisibility(View.GONE);
        tipWnd.setVisibility(View.GONE);
    }

    private void showDesc(int textId)
    {
        tipWnd.setVisibility(View.GONE);
        loadingWnd.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the bar's space in the layout, so the panel does not change size while
        // only text is shown.
        progressBar.setVisibility(View.INVISIBLE);
        // Clears any percentage left from an earlier progress update.
        progressLabel.setText("");
        descLabel.setText(textId);
    }

    /** 按钮: 重置重试次数并发送消息 what 重试, 0 为关闭 */
    private void showTip(int textId, int buttonId, final int what)
    {
        // The panels replace each other: showing the tip hides the loading panel, and showDesc
        // does the reverse.
        loadingWnd.setVisibility(View.GONE);
        tipWnd.setVisibility(View.VISIBLE);
        tipDesc.setText(textId);
        tipButton.setText(buttonId);
        // A new listener replaces the old one on each call, so the button always acts on the what
        // from the latest tip. showMissingResource and showFailed pass 0, showDownloadFailed
        // passes 11 and showRetry passes 17.
        tipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipWnd.setVisibility(View.GONE);
                if(what == 0)
                    ((Activity)context).finish();
                else
                {
                    // Retries are reset and the loading text is shown before the message is sent,
                    // so the handler's retry begins after the reset.
                    UpdateManager.getInstance().resetRetry();
                    showLoading();
                    handler.sendEmptyMessage(what);
                }
            }
        });
    }
}
