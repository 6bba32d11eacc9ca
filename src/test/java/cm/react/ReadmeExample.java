/*
 * Builds NativeUtil through JsSide and calls two of its methods with callbacks that print the
 * first answer; nothing is asserted. A callback invoked with no arguments would throw
 * ArrayIndexOutOfBoundsException at args[0].
 */
package cm.react;

import cm.react.module.NativeUtilModule;

import com.facebook.react.bridge.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: Robolectric starts the app from its manifest, then this plays React
 * Native's runtime - the native modules are created from the app's ReactNativeHost packages and
 * NativeUtil is called as the JS bundle calls it. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void callNativeUtilAsJs() {
        NativeUtilModule nativeUtil = new JsSide().module("NativeUtil");
        nativeUtil.getRootApi(print("NativeUtil.getRootApi"));
        nativeUtil.getVersionName(print("NativeUtil.getVersionName"));
    }

    private static Callback print(final String call) {
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                System.out.println(call + " -> " + args[0]);
            }
        };
    }
}
