/*
 * Checks ErrorCode.extractInfo: two known codes map to their display texts, and a code not in its
 * table gives an empty string. The test runs under a plain Application, so the app's own startup
 * is not run.
 */
package com.ixdedex.mobiletalk.constants;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorCodeTest {

    @Test
    public void knownCodesHaveTheirTextAndUnknownOnesAreEmpty() {
        assertEquals("网络错误", ErrorCode.get().extractInfo(ErrorCode.PARSE_NET_ERROR));
        assertEquals("作业已删除", ErrorCode.get().extractInfo(ErrorCode.HOME_WORK_DELETE));
        assertEquals("", ErrorCode.get().extractInfo(12345));
    }
}
