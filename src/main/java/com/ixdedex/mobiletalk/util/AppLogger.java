/*
 * Static logger that prefixes each message with the calling method, file and line, then passes it
 * to Logger at the error, info, debug or warn level. It finds the caller by building a Throwable
 * inside the level method and reading its stack, and carries the result through three static
 * fields that every call shares. isLogEnabled returns false, so each level method returns at once.
 * writeToFile separately appends timestamped lines to a daily file.
 */
package com.ixdedex.mobiletalk.util;

import android.os.Environment;

import com.ixdedex.mobiletalk.util.log.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AppLogger {

  private static String className;
  private static String methodName;
  private static int lineNumber;

  /**
   * A fair lock, so threads waiting in writeToFile get the file in the order they arrived.
   */
  static Lock lock = new ReentrantLock(true);

  /**
   * Prefixes the message with the caller's method, file and line.<br/>
   *
   * @return the message with the caller's info
   */
  private static String formatMessage(String message) {
    // Build the caller info
    return new StringBuffer().append(methodName).append("(").append(className).append(":").append(lineNumber).append(")").append(message)
        .toString();
  }

  /**
   * get caller's info.
   *
   * @param traces caller's info
   */
  private static void captureCaller(StackTraceElement[] traces) {
    // Element 0 is the level method that built the Throwable, so element 1 is the frame that
    // called it.
    className = traces[1].getFileName();
    methodName = traces[1].getMethodName();
    lineNumber = traces[1].getLineNumber();
  }

  // Error level
  public static void e(String message) {
    if (!isLogEnabled()) {
      return;
    }

    Throwable throwable = new Throwable();
    // Capture the caller info
    captureCaller(throwable.getStackTrace());
    message = formatMessage(message);
    Logger.e(message);
  }

  // Info level
  public static void i(String message) {
    if (!isLogEnabled()) {
      return;
    }

    Throwable throwable = new Throwable();
    // Capture the caller info
    captureCaller(throwable.getStackTrace());
    message = formatMessage(message);
    Logger.i(message);
  }

  // Debug Level
  public static void d(String message) {
    if (!isLogEnabled()) {
      return;
    }

    Throwable throwable = new Throwable();
    // Capture the caller info
    captureCaller(throwable.getStackTrace());
    message = formatMessage(message);
    Logger.d(message);
  }

  // Warn Level
  public static void w(String message) {
    if (!isLogEnabled()) {
      return;
    }

    Throwable throwable = new Throwable();
    // Capture the caller info
    captureCaller(throwable.getStackTrace());
    message = formatMessage(message);
    Logger.w(message);
  }

  public static void error(String message) {
    e(message);
  }

  public static void info(String message) {
    i(message);
  }

  public static void debug(String message) {
    d(message);
  }

  public static void writeToFile(String text) {
    lock.lock();

    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    // Calendar.MONTH is zero-based, hence the +1. The parts of the name are not zero-padded, while
    // the line prefix below pads them.
    String filename = String.format("%d-%d-%d.log", year, month, day);
    try {
      // The variable named directory is the log file itself, placed at the root of external
      // storage. createNewFile makes it on the first write of the day, and the stream below opens
      // it in append mode.
      File directory = new File(Environment.getExternalStorageDirectory() + "/" + filename);
      if (!directory.exists()) {
        directory.createNewFile();
      }
      FileOutputStream fileOutputStream = new FileOutputStream(directory, true);

      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);
      int second = calendar.get(Calendar.SECOND);
      int millseconds = calendar.get(Calendar.MILLISECOND);

      writer.write(String.format("[%04d-%02d-%02d  %02d:%02d:%02d:%03d]    %s\n", year, month, day, hour, minute, second, millseconds, text));
      writer.close();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // The lock is released in finally so that an IOException does not leave it held.
      lock.unlock();
    }
  }

  public static boolean isLogEnabled() {
    return false;
  }
}
