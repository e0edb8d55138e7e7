/*
 * Adds an ack id to Request and gives Ackable its own set of static default helpers. Each helper
 * forwards the Ackable to the matching RequestDefaults helper, which in turn forwards to
 * ApiRequest.EnvelopeDefaults, so an Ackable gets the same fallback values as any Request.
 */
package app.command;

import java.util.Map;

public interface Ackable extends Request {
  /**
   * No default helper exists for the ack id, so every implementation must supply it.
   */
  String getAckId();

  /**
   * There are no status or availability helpers here; since an Ackable is also a Request, those
   * defaults can be taken from RequestDefaults directly.
   */
  abstract class AckableDefaults {
    public static String defaultSubject(Ackable $this) {
      return Request.RequestDefaults.defaultSubject($this);
    }

    public static boolean defaultAllowed(Ackable $this) {
      return Request.RequestDefaults.defaultAllowed($this);
    }

    public static String defaultBody(Ackable $this) {
      return Request.RequestDefaults.defaultBody($this);
    }

    public static Map defaultHeaders(Ackable $this) {
      return Request.RequestDefaults.defaultHeaders($this);
    }

    public static boolean defaultEnabled(Ackable $this) {
      return Request.RequestDefaults.defaultEnabled($this);
    }

    public static boolean defaultDisabled(Ackable $this) {
      return Request.RequestDefaults.defaultDisabled($this);
    }

    public static boolean defaultVisible(Ackable $this) {
      return Request.RequestDefaults.defaultVisible($this);
    }

    public static String defaultId(Ackable $this) {
      return Request.RequestDefaults.defaultId($this);
    }

    public static boolean defaultActive(Ackable $this) {
      return Request.RequestDefaults.defaultActive($this);
    }
  }
}
