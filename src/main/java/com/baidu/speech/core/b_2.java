/*
 * Holds an error code next to an int and a string field.
 */
package com.baidu.speech.core;

public class b_2
{
    public int errorCode;
    public int ne; 
    public String nf;
}
