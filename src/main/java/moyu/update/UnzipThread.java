/*
 * Worker thread for one pack. It builds the target directory under external storage as
 * Android/data/<package>/files/, opens the pack with getResourceAsStream, and runs unzipStream. A
 * missing pack sets index to -2 and sends 6, which ends the sequence. An exception sets error text
 * and sends 8 so the pack is retried.
 */
package moyu.update;

import android.os.Environment;
import android.util.Log;

import java.io.InputStream;

class UnzipThread extends Thread
{
    final ResourceUnpacker owner;

    UnzipThread(ResourceUnpacker owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // Example: package name p gives <external storage>/Android/data/p/files/.
        String path =
            Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                + owner.context.getPackageName() + "/files/";
        try
        {
            // Class.getResourceAsStream resolves a name without a leading "/" relative to this
            // class's package.
            InputStream inputStream = this.getClass().getResourceAsStream(owner.resourcePath);
            if(inputStream == null)
            {
                Log.e("没有获得到资源", owner.resourcePath);
                // With -2 the handler's increment yields -1, so no further pack is started after a
                // missing one.
                owner.index = -2;
                owner.handler.sendEmptyMessage(6);
            }
            else
            {
                // When unzipStream returns false it has either already sent 8 or was interrupted
                // by a newer extraction, so nothing more is sent.
                if(owner.unzipStream(inputStream, path))
                    owner.handler.sendEmptyMessage(6);
                inputStream.close();
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            owner.errorMessage = e.getMessage();
            // The user-facing error text comes from the string resource named error_iodata, found
            // by name at run time.
            AppConfig.errorText =
                owner.context
                    .getString(owner.context.getResources().getIdentifier("error_iodata",
                        "string", owner.context.getPackageName()));
            owner.handler.sendEmptyMessage(8);
        }

    }
}
