/*
 * Severity levels that Logger maps onto Android log priorities.
 */
package com.pelvotix.notifications;

enum LogLevel {
	Debug, Warning, Error
}
