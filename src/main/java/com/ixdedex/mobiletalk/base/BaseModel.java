/*
 * Response envelope holding a success flag, a status code, a message and the payload.
 */
package com.ixdedex.mobiletalk.base;

public class BaseModel<T> {

  public boolean success;
  public int code;
  public String msg;
  public T data;
}
