/*
 * Holds the raw response bytes that TextPlainConverterFactory reads from the HTTP body.
 */
package cm.android.app.core.net2;

public class ResponseData {
  public byte[] body;
}
