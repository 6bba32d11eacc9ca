/*
 * Defines protocol types as fixed instances that carry a numeric code, sent as its decimal string,
 * and an optional label.
 */
package cm.android.app.core.protocol;

public final class Protocol {
  public static class ProtocolType extends ProtocolBase {
    /**
     * getCode turns these hex codes into decimal strings, so 0x0010 is sent as "16".
     */
    public static final ProtocolType TYPE_SSO_LOGIN = new ProtocolType(0x0002);
    public static final ProtocolType TYPE_CHECK_UPGRADE = new ProtocolType(0x0010);

    private ProtocolType(int type) {
      super(type);
    }
  }

  public static class ProtocolBase {
    private int code;
    private String label;

    /**
     * Although private, the constructor is reachable from ProtocolType because both classes are
     * nested in Protocol.
     */
    private ProtocolBase(int code) {
      this.code = code;
    }

    public String getCode() {
      return String.valueOf(code);
    }

    public String getLabel() {
      return label;
    }

    @Override
    public String toString() {
      return "Protocol{type=" + code + '}';
    }
  }
}
