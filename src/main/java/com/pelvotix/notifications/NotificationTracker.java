/*
 * Keeps the set of scheduled alarms in shared preferences as "id,uuid" strings. Every change reads
 * a fresh copy, edits it and commits it again. It also reads and deletes the legacy id set during
 * migration.
 */
package com.pelvotix.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationTracker {
    private SharedPreferences sharedPreferences;

	public NotificationTracker(Context context) {
        this.sharedPreferences = context.getSharedPreferences(Consts.PREFERENCES_KEY,
                Context.MODE_PRIVATE);
        Logger.log(LogLevel.Debug, "NotificationTracker: Created NotificationTracker, context " + context.toString());
	}

    private Set<String> getIds() {
        // Copied because the set from getStringSet must not be modified in place.
        return new HashSet<String>(sharedPreferences.getStringSet(Consts.NOTIFICATION_IDS_KEY, new HashSet<String>()));
    }

    private void save(Set<String> ids) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(Consts.NOTIFICATION_IDS_KEY, ids);
        // commit writes synchronously, so the next read sees this change.
        editor.commit();
    }

    public List<String> GetStoredUuids(int id){

        Set<String> ids = getIds();
        String idStr = Integer.toString(id);
        List<String> notificationUuids = new ArrayList<String>();
        for (String storedId : ids) {
            String[] split = storedId.split(",");
            // An entry without a comma yields one part and is skipped.
            if (split[0].equals(idStr) && split.length >= 2) {
                notificationUuids.add(split[1]);
            }
        }

        return notificationUuids;
    }

    public void add(int id, String uuid) {
        Set<String> ids = getIds();
        String storeKey = Integer.toString(id) + "," + uuid;
        // Adding an identical pair again leaves storage untouched.
        if (!ids.contains(storeKey)) {
            ids.add(storeKey);
            save(ids);
            Logger.log(LogLevel.Debug, "NotificationTracker: Adding id: " + storeKey);
        }
    }

    public Map<String, ArrayList<String>> getAll() {
        Set<String> ids = getIds();
        Map<String, ArrayList<String>> notificationUuidsMap = 
            new HashMap<String, ArrayList<String>>();
        
        for (String id : ids) {
            String[] split = id.split(",");
            if (split.length >= 2) {
                String idKey = split[0];
                if(!notificationUuidsMap.containsKey(idKey)) {
                    notificationUuidsMap.put(idKey, new ArrayList<String>());
                }
                notificationUuidsMap.get(idKey).add(split[1]);
            }
        }
        
        return notificationUuidsMap;
    }

    public Set<String> getAllLegacyIds() {
        // Returns null when the key is absent; the controller checks for this.
        return sharedPreferences.getStringSet(Consts.LEGACY_NOTIFICATION_IDS_KEY, null);
    }

    public void remove(int id) {
        Set<String> ids = getIds();
        String idStr = Integer.toString(id);
        Iterator<String> iter = ids.iterator();

        while (iter.hasNext()) {
            String currId = iter.next();
            String[] split = currId.split(",");
            // Compares only the id part and matches it exactly: for id 5 it removes "5,abc" and
            // "5,MIGRATED" but keeps "50,abc".
            if (split[0].equals(idStr)) {
                Logger.log(LogLevel.Debug, "NotificationTracker: Removing id: " + currId);
                iter.remove();
            }
        }

        save(ids);
    }

    public void remove(int id, String uuid) {
        Set<String> ids = getIds();
        String storeKey = Integer.toString(id) + "," + uuid;
        // An unknown pair only logs a warning and nothing is saved.
        if (!ids.contains(storeKey)) {
            Logger.log(LogLevel.Warning, "NotificationTracker: Trying to remove a notification that is not there: " + storeKey);
        } else {
            Logger.log(LogLevel.Debug, "NotificationTracker: Removing id: " + storeKey);
            ids.remove(storeKey);
            save(ids);
        }
    }

    public void removeAll() {
        Set<String> ids = getIds();
        ids.clear();

        save(ids);
    }

    public void removeAllLegacyIds() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(Consts.LEGACY_NOTIFICATION_IDS_KEY);
        editor.commit();
    }
}
