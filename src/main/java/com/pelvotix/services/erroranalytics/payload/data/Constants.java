/*
 * Holds the version string that ErrorPayload and StartPayload write as "notifierVersion".
 */
package com.pelvotix.services.erroranalytics.payload.data;

public class Constants
{
    public static final String notifierVersion = "2.0.0";
}
