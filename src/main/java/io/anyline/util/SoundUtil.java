package io.anyline.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays short sounds from the app's assets. The constructor needs no Looper, so it may run on any
 * thread.
 */
public class SoundUtil {

    private final Context context;
    private final SoundPool soundPool;
    /**
     * A concurrent map so that sounds can be loaded and played from different threads.
     */
    private final Map<String, Integer> soundIds = new ConcurrentHashMap<>();

    public SoundUtil(Context context) {
        this.context = context;
        this.soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
    }

    /**
     * Loads the sound asset, copied to the cache directory first so that a compressed asset works
     * too.
     *
     * @throws IOException if the asset does not exist or cannot be copied
     */
    public void loadSoundFromAssets(String assetName) throws IOException {
        // Slashes become underscores so a nested asset path maps to one flat cache file, e.g.
        // a/b.ogg to sound_a_b.ogg.
        File file = new File(context.getCacheDir(), "sound_" + assetName.replace('/', '_'));
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
            AssetUtil.copy(in, out);
        }
        // SoundPool loads in the background, so playing right after loading may be silent; loading
        // a name again replaces its id.
        soundIds.put(assetName, soundPool.load(file.getPath(), 1));
    }

    /**
     * Plays a loaded sound; a sound that was not loaded is not played.
     */
    public void playSound(String assetName) {
        Integer soundId = soundIds.get(assetName);
        if (soundId != null) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
