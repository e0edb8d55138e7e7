/*
 * Adds a Payload to ApiRequest and provides RequestDefaults, whose helpers each forward unchanged
 * to ApiRequest.EnvelopeDefaults. Ackable's helpers forward into this class, so it sits between
 * them and the base values.
 */
package app.command;

import model.Payload;

import java.util.Map;

import api.client.Status;

public interface Request extends ApiRequest {

    /**
     * The payload has no default helper, so each implementation supplies it.
     */
    public abstract Payload getPayload();

  /**
   * Any special value for requests would belong here, because both Request and Ackable pick it up
   * from this class; as written, every helper returns the base value.
   */
  abstract class RequestDefaults {
    public static String defaultSubject(Request $this) {
      return ApiRequest.EnvelopeDefaults.defaultSubject($this);
    }

    public static boolean defaultAllowed(Request $this) {
      return ApiRequest.EnvelopeDefaults.defaultAllowed($this);
    }

    public static String defaultBody(Request $this) {
      return ApiRequest.EnvelopeDefaults.defaultBody($this);
    }

    public static Map defaultHeaders(Request request) {
    return ApiRequest.EnvelopeDefaults.defaultHeaders(request);
  }


    public static boolean defaultEnabled(Request $this) {
      return ApiRequest.EnvelopeDefaults.defaultEnabled($this);
    }

    public static Status defaultStatus(Request $this) {
      return ApiRequest.EnvelopeDefaults.defaultStatus($this);
    }

    public static boolean defaultDisabled(Request $this) {
      return ApiRequest.EnvelopeDefaults.defaultDisabled($this);
    }

    public static boolean defaultVisible(Request $this) {
      return ApiRequest.EnvelopeDefaults.defaultVisible($this);
    }

    public static String defaultId(Request $this) {
      return ApiRequest.EnvelopeDefaults.defaultId($this);
    }

    public static boolean defaultAvailable(Request $this) {
      return ApiRequest.EnvelopeDefaults.defaultAvailable($this);
    }

    public static boolean defaultActive(Request $this) {
      return ApiRequest.EnvelopeDefaults.defaultActive($this);
    }
  }

}
