package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for Luban's compression listener (top.zibin:Luban 1.1.8; not served), as Luban.java
 * calls it: onStart before the work, then onSuccess with the result file or onError, on the main
 * thread.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
