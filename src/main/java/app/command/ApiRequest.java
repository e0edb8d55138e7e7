/*
 * Declares the base getter contract shared by the request and response types, with static fallback
 * values in EnvelopeDefaults. The helper classes of ApiRequest2, Request and Response all forward
 * here, and Ackable reaches here through Request. Changing a value here therefore changes it for
 * every one of those types.
 */
package app.command;

import java.util.Map;

import api.client.Status;

import ua.T_2;

public interface ApiRequest {

  public abstract boolean isEnabled();

  public abstract boolean isDisabled();

  public abstract boolean isVisible();

  public abstract boolean isAvailable();

  public abstract boolean isActive();

  public abstract String getId();

  /**
   * The sender has no default helper, so each implementation must provide it.
   */
  public abstract String getSender();

  public abstract String getBody();

  public abstract String getSubject();

  public abstract Status getStatus();

  public abstract boolean isAllowed();

  public abstract Map getHeaders();

  /**
   * Each helper takes the instance only to match the call shape of the subtypes' helpers and never
   * reads it. String fallbacks are null, while every flag is true except disabled, which is false.
   */
  public abstract class EnvelopeDefaults {

    public static String defaultSubject(ApiRequest $this) {
      return null;
    }
    public static boolean defaultAllowed(ApiRequest $this) {
      return true;
    }
    public static String defaultBody(ApiRequest $this) {
      return null;
    }
    public static Map defaultHeaders(ApiRequest $this) {
      return T_2.h();
    }
    public static boolean defaultEnabled(ApiRequest $this) {
      return true;
    }
    public static Status defaultStatus(ApiRequest $this) {
      return Status.DEFAULT;
    }
    public static boolean defaultDisabled(ApiRequest $this) {
      return false;
    }
    public static boolean defaultVisible(ApiRequest $this) {
      return true;
    }
    public static String defaultId(ApiRequest $this) {
      return null;
    }
    public static boolean defaultAvailable(ApiRequest $this) {
      return true;
    }
    public static boolean defaultActive(ApiRequest $this) {
      return true;
    }
  }
}
