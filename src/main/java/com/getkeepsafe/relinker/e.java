/*
 * Static helper that treats a null CharSequence the same as an empty one.
 */
package com.getkeepsafe.relinker;

final class e {

  public static boolean isEmpty(CharSequence sequence) {
    return sequence == null || sequence.length() == 0;
  }
}
