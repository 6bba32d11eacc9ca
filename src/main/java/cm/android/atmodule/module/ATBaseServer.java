/*
 * Abstract Server subtype with no members; subclasses still implement onStartCommand.
 */
package cm.android.atmodule.module;

public abstract class ATBaseServer extends Server {

}
