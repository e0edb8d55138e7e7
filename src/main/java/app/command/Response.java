/*
 * Mirrors Request on the response side. It adds a Payload to ApiRequest, and ResponseDefaults
 * forwards each of its helpers to ApiRequest.EnvelopeDefaults.
 */
package app.command;

import model.Payload;

import java.util.Map;

import api.client.Status;

public interface Response extends ApiRequest {

  /**
   * The payload has no default helper, so each implementation must supply it.
   */
  public abstract Payload getPayload();

  /**
   * Unlike RequestDefaults, there is no body helper here; the base null body is reachable only
   * through ApiRequest.EnvelopeDefaults.defaultBody.
   */
  abstract class ResponseDefaults {
    public static String defaultSubject(Response $this) {
      return ApiRequest.EnvelopeDefaults.defaultSubject($this);
    }

    public static boolean defaultAllowed(Response $this) {
      return ApiRequest.EnvelopeDefaults.defaultAllowed($this);
    }

    public static Map defaultHeaders(Response response) {
    return ApiRequest.EnvelopeDefaults.defaultHeaders(response);
  }

    public static boolean defaultEnabled(Response $this) {
      return ApiRequest.EnvelopeDefaults.defaultEnabled($this);
    }

    public static Status defaultStatus(Response $this) {
      return ApiRequest.EnvelopeDefaults.defaultStatus($this);
    }

    public static boolean defaultDisabled(Response $this) {
      return ApiRequest.EnvelopeDefaults.defaultDisabled($this);
    }

    public static boolean defaultVisible(Response $this) {
      return ApiRequest.EnvelopeDefaults.defaultVisible($this);
    }

    public static String defaultId(Response $this) {
      return ApiRequest.EnvelopeDefaults.defaultId($this);
    }

    public static boolean defaultAvailable(Response $this) {
      return ApiRequest.EnvelopeDefaults.defaultAvailable($this);
    }

    public static boolean defaultActive(Response $this) {
      return ApiRequest.EnvelopeDefaults.defaultActive($this);
    }
  }
}
