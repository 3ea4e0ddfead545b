/*
 * Background step of VersionManager.start: it reads the local version file, then fetches the
 * remote config, and posts message 2 only when that succeeds.
 */
package moyu.update;

class VersionLoadThread extends Thread
{
    final VersionManager owner;

    VersionLoadThread(VersionManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.loadLocalVersionFile();
            if (owner.requestVersionConfig()) {
                owner.handler.sendEmptyMessage(2);
                sleep(30L);
            }
        } catch (InterruptedException e) {
        }
    }
}
