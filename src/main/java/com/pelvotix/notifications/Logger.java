/*
 * Sends each message to the Android log and also to an optional static handler. When the handler
 * is set, it gets the same level and text.
 */
package com.pelvotix.notifications;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
	private static final String LOG_TAG = "PelvotixNotifications";

	/**
	 * Left null until another class sets it; while null, messages reach only the Android log.
	 */
	public static LogEventHandler logEventHandler;

	public static void log(LogLevel logLevel, String msg) {
		logToAndroid(logLevel, msg);

		if (logEventHandler != null)
			logEventHandler.handleLog(logLevel, msg);
	}

	public static void log(LogLevel logLevel, String msg, Throwable t) {
		logToAndroid(logLevel, msg, t);

		if (logEventHandler != null) {
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			// The handler receives a single string, so the stack trace is turned into text and
			// appended after a newline.
			msg += ("\n" + sw.toString());
			logEventHandler.handleLog(logLevel, msg);
		}
	}

	private static void logToAndroid(LogLevel logLevel, String msg) {
		switch (logLevel) {
		case Debug:
			Log.d(LOG_TAG, msg);
			break;
		case Warning:
			Log.w(LOG_TAG, msg);
			break;
		case Error:
			Log.e(LOG_TAG, msg);
			break;
		}
	}

	private static void logToAndroid(LogLevel logLevel, String msg, Throwable t) {
		switch (logLevel) {
		case Debug:
			Log.d(LOG_TAG, msg, t);
			break;
		case Warning:
			Log.w(LOG_TAG, msg, t);
			break;
		case Error:
			Log.e(LOG_TAG, msg, t);
			break;
		}
	}

	interface LogEventHandler {
		void handleLog(LogLevel logLevel, String msg);
	}
}
