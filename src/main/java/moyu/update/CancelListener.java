/*
 * Dialog button handler that dismisses the dialog first and then calls cancel on the owning
 * DownloadManager2.
 */
package moyu.update;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener
{
    final DownloadManager2 owner;

    CancelListener(DownloadManager2 owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        owner.cancel();
    }
}
