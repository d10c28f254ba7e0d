/*
 * Names the two payload kinds, a start report and an error report.
 */
package com.pelvotix.services.erroranalytics;

public enum Endpoint {
    Start,
    Error
}
