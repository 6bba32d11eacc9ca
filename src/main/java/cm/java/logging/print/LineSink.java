/*
 * Single-method callback that receives a String; FastPrintWriter can hand it buffered text.
 */
package cm.java.logging.print;

public interface LineSink {
    void accept(String line);
}
