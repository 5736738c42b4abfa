/*
 * Holds the string keys for the registration-complete broadcast action and the sent-token
 * preference.
 */
package com.lanlerel.notification;

public class QuickstartPreferences {
  public static final String REGISTRATION_COMPLETE = "registrationComplete";
  public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
