/*
 * Unchecked exception that may be created with or without a message.
 */
package cm.android.atmodule.util;

public class AtModuleException extends RuntimeException {

    public AtModuleException() {

    }

    public AtModuleException(String message) {
        super(message);
    }
}
