/*
 * Runnable that calls the owner's gotoMainActivity; tryShortcut posts it with a 500 ms delay.
 */
package moyu.update;

class GotoMainTask implements Runnable
{
    final UpdateManager owner;

    GotoMainTask(UpdateManager owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        owner.gotoMainActivity();
    }
}
