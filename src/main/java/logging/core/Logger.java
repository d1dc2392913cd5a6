package logging.core;

import com.ixdedex.mobiletalk.util.AppLogger;

/**
 * The socket and message code's log calls, forwarded to AppLogger: tag(t).i(msg) logs "t: msg",
 * d formats its arguments first.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public void i(String message) {
        AppLogger.i(tag + ": " + message);
    }

    public static void e(String message) {
        AppLogger.e(message);
    }

    public static void d(String format, Object... args) {
        AppLogger.d(String.format(format, args));
    }
}
