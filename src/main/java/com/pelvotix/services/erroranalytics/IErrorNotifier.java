/*
 * Callback through which an error handler passes an error's type, message, parsed stack frames and
 * raw stack text to a reporter.
 */
package com.pelvotix.services.erroranalytics;

import com.pelvotix.services.erroranalytics.globalerrorhandling.EAStackTraceElement;

import java.util.List;

public interface IErrorNotifier {
    void notifyError(String type,
                     String message,
                     List<EAStackTraceElement> stacktrace,
                     String stacktraceRaw);
}
