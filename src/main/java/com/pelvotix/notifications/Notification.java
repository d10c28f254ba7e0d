/*
 * Serializable description of one scheduled notification, passed between components inside intent
 * bundles.
 */
package com.pelvotix.notifications;

import java.io.Serializable;

public class Notification implements Serializable {
    private static final long serialVersionUID = -7938330286220702041L;

    public int id;
    /**
     * Wall-clock time in milliseconds, used both as the alarm trigger time and as the displayed
     * time.
     */
    public long fireDate;
    public String title;
    public String body;
    public String smallIcon;
    public String bigIcon;
    public String sound;
    public int number;
    /**
     * Durations joined by ", ", for example "0, 200, 100".
     */
    public String vibratePattern;
    public String userInfo;
    public String tickerText;

    public Notification(int id, long fireDate, String title, String body,
    					String smallIcon) {
        this.id = id;
        this.fireDate = fireDate;
        this.title = title;
        this.body = body;
        this.smallIcon = smallIcon;
    }
}
