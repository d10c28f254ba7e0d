/*
 * String keys for bundle extras and the shared preferences file that hold scheduled notification
 * ids, legacy ids and the pending user info.
 */
package com.pelvotix.notifications;

public class Consts {
	public static final String NOTIFICATION_KEY = "notification";
	public static final String BUNDLE_KEY = "bundle";
	public static final String NOTIFICATION_IDS_KEY = "NotificationIdsKey_V2";
	public static final String USER_INFO_STORE_KEY = "UserInfoStoreKey";
	public static final String PREFERENCES_KEY = "PelvotixNotificationsPrefsKey";
	// Keys used for migrating legacy notifications
	public static final String LEGACY_NOTIFICATION_IDS_KEY = "NotificationIdsKey";
	/**
	 * Stands in for a uuid on alarms registered without an intent action.
	 */
	public static final String MIGRATED_FLAG = "MIGRATED";
}
