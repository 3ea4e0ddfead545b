/*
 * Runs on the looper given by AssetCopier and turns a copy result into a listener call: what 1
 * calls onCopyComplete, and what 0 calls onCopyFailed with message.obj as the text.
 */
package moyu.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AssetCopyHandler extends Handler
{
    final AssetCopier owner;

    AssetCopyHandler(AssetCopier owner, Looper looper)
    {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        if(owner.listener != null)
        {
            if(message.what == 1)
            {
                owner.listener.onCopyComplete();
            }
            if(message.what == 0)
            {
                // String.valueOf turns a null error message into the text "null" instead of
                // throwing.
                owner.listener.onCopyFailed(String.valueOf(message.obj));
            }
        }
    }
}
