package cm.java.util;

/**
 * Throws IllegalStateException when the condition is false; a null message becomes the text
 * "null".
 */
public class Preconditions {
    public static void checkState(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
