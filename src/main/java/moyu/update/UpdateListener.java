/*
 * Dialog button handler that calls retry on the owning DownloadManager2; unlike the cancel and
 * no-remind handlers, it does not dismiss the dialog itself.
 */
package moyu.update;

import android.content.DialogInterface;

class UpdateListener implements DialogInterface.OnClickListener
{
    final DownloadManager2 owner;

    UpdateListener(DownloadManager2 owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.retry();
    }
}
