/*
 * Extends ApiRequest with params and query maps and supplies ParamEnvelopeDefaults. Every
 * inherited helper forwards unchanged to ApiRequest.EnvelopeDefaults; only the two new maps get
 * fallbacks of their own.
 */
package app.command;

import java.util.Map;

import api.client.Status;

import ua.T_2;

public interface ApiRequest2 extends ApiRequest {

    /**
     * Neither map exists on the base type, so defaultParams and defaultQuery are the only
     * fallbacks for them.
     */
    Map getParams();
    Map getQuery();

  abstract class ParamEnvelopeDefaults {
    public static String defaultSubject(ApiRequest2 $this) {
      return ApiRequest.EnvelopeDefaults.defaultSubject($this);
    }

    public static boolean defaultAllowed(ApiRequest2 $this) {
      return ApiRequest.EnvelopeDefaults.defaultAllowed($this);
    }

    public static String defaultBody(ApiRequest2 $this) {
      return ApiRequest.EnvelopeDefaults.defaultBody($this);
    }

    public static Map defaultHeaders(ApiRequest2 apiRequest2) {
    return ApiRequest.EnvelopeDefaults.defaultHeaders(apiRequest2);
  }


    public static boolean defaultEnabled(ApiRequest2 $this) {
      return ApiRequest.EnvelopeDefaults.defaultEnabled($this);
    }

    public static Status defaultStatus(ApiRequest2 $this) {
      return ApiRequest.EnvelopeDefaults.defaultStatus($this);
    }


    /**
     * Params fall back to null, so code reading a defaulted params map must handle null.
     */
    public static Map defaultParams(ApiRequest2 apiRequest2) {
        return null;
    }

    /**
     * Query falls back to T_2.h(), the same call the base headers default uses, so the two
     * fallbacks come from one source.
     */
    public static Map defaultQuery(ApiRequest2 apiRequest2) {
        return T_2.h();
    }

    public static boolean defaultDisabled(ApiRequest2 $this) {
      return ApiRequest.EnvelopeDefaults.defaultDisabled($this);
    }

    public static boolean defaultVisible(ApiRequest2 $this) {
      return ApiRequest.EnvelopeDefaults.defaultVisible($this);
    }

    public static String defaultId(ApiRequest2 $this) {
      return ApiRequest.EnvelopeDefaults.defaultId($this);
    }

    public static boolean defaultAvailable(ApiRequest2 $this) {
      return ApiRequest.EnvelopeDefaults.defaultAvailable($this);
    }

    public static boolean defaultActive(ApiRequest2 $this) {
      return ApiRequest.EnvelopeDefaults.defaultActive($this);
    }
  }
}
