package com.pelvotix.services.erroranalytics.globalerrorhandling;

import android.util.Log;

import com.pelvotix.services.erroranalytics.IErrorNotifier;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes uncaught exceptions and errors reported by the game to the notifier, and hands real
 * uncaught exceptions on to the handler that was default when this one was built.
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler
{
    private final Thread.UncaughtExceptionHandler originalHandler;
    private IErrorNotifier notifier;

    public ErrorHandler(Thread.UncaughtExceptionHandler originalHandler)
    {
        this.originalHandler = originalHandler;
    }

    /**
     * Helper function that converts a java StackTraceElements array (thrown by an Exception) to a List of EAStackTraceElements.
     * @param e Throwable to retrieve the stacktrace from.
     */
    private List<EAStackTraceElement> javaToCustomStacktrace(Throwable e)
    {
        // Frames stay in getStackTrace order, top frame first; chained causes appear only in the
        // raw text, not in this list.
        StackTraceElement[] stacktrace = e.getStackTrace();
        ArrayList<EAStackTraceElement> eaStacktrace = new ArrayList<EAStackTraceElement>();

        for(StackTraceElement element : stacktrace)
        {
            eaStacktrace.add(new EAStackTraceElement(element.getFileName(), element.getClassName() + "." + element.getMethodName(), element.getLineNumber()));
        }

        return eaStacktrace;
    }

    /**
     * Full printStackTrace text, including any "Caused by" sections.
     */
    private String printableStackTrace(Throwable e)
    {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        return result.toString();
    }

    public IErrorNotifier getNotifier()
    {
        return notifier;
    }

    public void reportError(Throwable e)
    {
        // a reported error is handled: no thread is dying, so it is not handed on to the original handler
        this.uncaughtException(null, e);
    }

    public void setNotifier(IErrorNotifier notifier)
    {
        this.notifier = notifier;
    }

    /**
     * Called by Android os when an exception is thrown.
     * @param t Thread in which the exception occurred, null for an error the game reports
     * @param e Exception thrown on thread
     */
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        Log.d("SDK-EA-Android", "Default thread exception handler caught something on thread "
                        + (t == null ? "null" : t.getName())
                        + " : " + "\n" + (e == null ? "null" : e.toString()) + "\n");

        // A null throwable gives an empty frame list and the placeholder type and message.
        List<EAStackTraceElement> stacktrace = e != null ? javaToCustomStacktrace(e) : new ArrayList<EAStackTraceElement>();
        String errorType = "<error in getting type>";
        String errorMessage = "<error in getting message>";
        String stacktraceRaw = "";

        if(e != null)
        {
            errorType = e.getClass().getName();
            // getMessage may be null and is passed on unchanged.
            errorMessage = e.getMessage();
            stacktraceRaw = printableStackTrace(e);
        }

        // Until setNotifier is called, errors are only logged.
        if (this.notifier != null)
        {
            this.notifier.notifyError(errorType, errorMessage, stacktrace, stacktraceRaw);
        }

        // Runs last so the notifier sees the error before the original handler, which normally
        // ends the process; t is null only for reported errors.
        if (originalHandler != null && t != null)
        {
            originalHandler.uncaughtException(t, e);
        }
    }
}
