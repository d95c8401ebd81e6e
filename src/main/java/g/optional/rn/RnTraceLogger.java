/*
 * Writes start, end, failure and error lines through Timber under the gsdk_rn tag. Start and end
 * log at info, failures at warn, errors at error.
 */
package g.optional.rn;

import timber.log.Timber;

/**
 * Traces the bridge calls, one log line each under the component's trace tag.
 */
public class RnTraceLogger {

    private static final String TAG = "gsdk_rn";

    public static void logStart(String tag, String request) {
        // Timber fills each %s in order, so a null request prints as null.
        Timber.tag(TAG).i("%s start, request:%s", tag, request);
    }

    public static void logEnd(String tag, String request) {
        Timber.tag(TAG).i("%s end, request:%s", tag, request);
    }

    public static void logFailure(String tag, String request, String msg) {
        Timber.tag(TAG).w("%s failure, request:%s, msg:%s", tag, request, msg);
    }

    public static void logError(String tag, String request, String msg) {
        Timber.tag(TAG).e("%s error, request:%s, msg:%s", tag, request, msg);
    }
}
