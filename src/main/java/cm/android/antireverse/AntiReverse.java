/*
 * Detects an emulator from Build values, works the answer out once per process, and caches it in a
 * volatile field. isSuspicious computes it on first use if init has not run.
 */
package cm.android.antireverse;

import android.content.Context;
import android.os.Build;

/**
 * Tells whether the app runs on an emulator, from the build properties an emulator image shows:
 * a "generic" fingerprint, the emulator boards goldfish and ranchu, the SDK image's model name.
 */
public final class AntiReverse {

    private static final AntiReverse INSTANCE = new AntiReverse();

    /**
     * A Boolean rather than a boolean, so null can mean "not yet computed" apart from false. It
     * stays null until init runs.
     */
    private volatile Boolean emulator;

    private AntiReverse() {
    }

    public static AntiReverse getInstance() {
        return INSTANCE;
    }

    /**
     * Reads only Build constants and never the context. A second call recomputes the same value.
     */
    public void init(Context context) {
        emulator = Build.FINGERPRINT.startsWith("generic")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || Build.MODEL.contains("Android SDK built for");
    }

    public boolean isSuspicious(Context context) {
        if (emulator == null) {
            init(context);
        }
        return emulator;
    }
}
