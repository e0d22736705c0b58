/*
 * Stand-in for the Facebook service's DialogError: a plain exception with a message.
 */
package com.drabevan.facebook;

public class DialogError extends Exception {
  public DialogError(String message) {
    super(message);
  }
}
