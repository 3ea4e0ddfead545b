/*
 * A SoundPool that loads audio from the app's external files folder and tracks which samples have
 * finished loading. A load request returns an id at once, the listener adds that id to loadedIds
 * when loading completes, and play requests for ids not yet in the set are ignored.
 */
package moyu.device;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class SoundLoader extends SoundPool {
    /**
     * Written by SoundLoadListener on load completion and read here; not synchronized.
     */
    Set<Integer> loadedIds = new HashSet<Integer>();
    private Activity activity;
    public SoundLoader(int maxStreams, Activity activity) {
        super(maxStreams, AudioManager.STREAM_MUSIC, 0);
        this.activity = activity;
        setOnLoadCompleteListener(new SoundLoadListener(this));
    }
    public int loadSound(String path){
        int soundId=0;
        try {
            if(this.activity!=null){
                // Builds the path "<external storage>/Android/data/<package>/files/AudioMp3/",
                // then appends the given relative name.
                String filePath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + this.activity.getPackageName() + "/";
                filePath = filePath + "files/AudioMp3/";
                // The id stays 0 when there is no activity or the load throws, and 0 is never in
                // loadedIds.
                soundId=super.load(filePath+path,1);
            }
        } catch (Exception ex) {

        }
        return soundId;
    }
    /**
     * The id is dropped from the set only if the pool actually unloaded it; otherwise an error is
     * logged.
     */
    public void unloadSound(int soundId) {
        if (super.unload(soundId)) {
            loadedIds.remove(soundId);
        } else {
            Log.e("SoundPluginUnity", "File has not been loaded!");
        }
    }
    public void playSound(int soundId, float volume) {
        // Plays at the same volume on both channels, with priority 1, no loop and normal rate.
        if (loadedIds.contains(soundId)) {
            super.play(soundId, volume, volume, 1,0,1f);
        }
    }
}
