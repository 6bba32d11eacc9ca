/*
 * Sample ClassRegistry subclass that adds no members of its own.
 */
package cm.android.atmodule.sample;

import cm.android.atmodule.module.ClassRegistry;

public class ModuleProvider extends ClassRegistry {

}
