/*
 * Callback that passes one untyped result to its caller.
 */
package com.torrelio.util;

public interface OnEventListener {
  void onEvent(Object data);
}
