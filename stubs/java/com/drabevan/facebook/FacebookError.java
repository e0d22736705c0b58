/*
 * Stand-in for the Facebook service's FacebookError: a plain exception with a message.
 */
package com.drabevan.facebook;

public class FacebookError extends Exception {
  public FacebookError(String message) {
    super(message);
  }
}
