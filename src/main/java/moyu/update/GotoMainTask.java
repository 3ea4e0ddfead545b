package moyu.update;

class GotoMainTask implements Runnable
{
    final UpdateManager owner;

    GotoMainTask(UpdateManager updatemanager)
    {
        owner = updatemanager;
    }

    public void run()
    {
        owner.gotoMainActivity();
    }
}
