/*
 * Static entry points that build a fresh com.getkeepsafe.relinker.c on every call and hand it the
 * context, name, def and an optional listener, plus the callback interfaces used around that call.
 */
package com.getkeepsafe.relinker;

import android.content.Context;

import java.io.File;

public class b_2 {
  public static void g(Context context, String name, String def) {
    // Same as a with a null listener.
    a(context, name, def, null);
  }

  public static void a(Context context, String name, String def, c listener) {
    // A new instance is made on each call, and nothing is kept in b_2 between calls.
    com.getkeepsafe.relinker.c ctx = new com.getkeepsafe.relinker.c();
    ctx.a(context, name, def, listener);
  }

  public interface b_3 {

    String[] zU();

    String mapLibraryName(String shortName);

    public String dH(String library);

    public void dG(String library);

    public void loadLibrary(String filename);
  }

  public interface a_2 {
    public void a(Context context, String[] abis, String library, File workaroundFile, com.getkeepsafe.relinker.c relinker);

  }

  public interface d {
    public void dI(String message);
  }

  /**
   * This nested c shadows the package class c inside b_2, so the listener parameter of a has this
   * interface type; the other class is reached only by its full name.
   */
  public interface c {
    public void zV();
    public void s(Throwable e);
  }
}
