/*
 * Records which SoundPool samples finished loading, so that SoundLoader only plays samples that
 * are ready.
 */
package moyu.device;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final SoundLoader soundLoader;

    SoundLoadListener(SoundLoader soundLoader) {
        this.soundLoader = soundLoader;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A status of 0 means the load succeeded; failed loads are never added, so they stay
        // unplayable.
        if (status == 0) {
            soundLoader.loadedIds.add(sampleId);
        }
    }
}
