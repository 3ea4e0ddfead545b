/*
 * Callbacks for the result of an asynchronous asset copy; AssetCopyHandler invokes them on the
 * main thread.
 */
package moyu.update;

public interface CopyListener
{
    void onCopyComplete();

    void onCopyFailed(String error);

}
