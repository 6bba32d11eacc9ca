/*
 * A Robolectric lifecycle plugin that puts SoLoader into test mode during application setup.
 */
package cm.react;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The test host has no native libraries (its ApplicationInfo names no native library folder), so
 * SoLoader runs in its own test mode before MdmApplication's start calls SoLoader.init.
 */
public class SoLoaderTestMode implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}
