package com.baidu.speech.core;

import java.util.HashMap;

/**
 * A message posted to the speech core or sent back by it: its name and its typed parameters.
 */
public class c {
    public String name;
    public HashMap<String, d> params = new HashMap<String, d>();
}
