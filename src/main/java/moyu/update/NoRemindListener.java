/*
 * Dialog button handler that dismisses the dialog, sets the owner's noRemind flag, then calls
 * retry, so retry already sees the flag set.
 */
package moyu.update;

import android.content.DialogInterface;

class NoRemindListener implements DialogInterface.OnClickListener
{
    final DownloadManager2 owner;

    NoRemindListener(DownloadManager2 owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        owner.noRemind = true;
        owner.retry();
    }
}
