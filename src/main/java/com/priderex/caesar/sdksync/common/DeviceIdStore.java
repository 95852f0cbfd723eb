/*
 * Gateway to stored device identifiers. Reading a single value, collecting info, fetching a list
 * of values, converting to JSON and saving a map are all handed to DeviceInfoCollector. Reading
 * one value and saving depend on the READ_EXTERNAL_STORAGE permission of the current process. A
 * separate token lives in app-private preferences. The public key fields name the entries that
 * DidRequestTask reads and writes.
 */
package com.priderex.caesar.sdksync.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class DeviceIdStore {
	public static String uuidKey = "uuid";
	public static String deviceIdKey = "deviceId";
	public static String timeSaveKey = "time_save_did";
	private static String deviceTokenKey = "deviceToken";

	/**
	 * checkPermission returns 0 (PERMISSION_GRANTED) only when the permission is held; any other
	 * result yields "" without reading.
	 */
	public static String readStorageValue(Context context, String key) {
		return context.checkPermission("android.permission.READ_EXTERNAL_STORAGE", Process.myPid(), Process.myUid()) != 0
				? ""
				: DeviceInfoCollector.readValue(key);
	}

	public static Map collectInfo(Context context) {
		return DeviceInfoCollector.collectAll(context);
	}

	public static Map fetchValues(List list) {
		return DeviceInfoCollector.fetchAll(list);
	}

	public static JSONObject toJson(Map map) {
		return DeviceInfoCollector.toJsonObject(map);
	}

	/**
	 * Without the permission the map is dropped silently, and the caller gets no sign that nothing
	 * was stored.
	 */
	public static void saveValues(Context context, Map map) {
		if (context.checkPermission("android.permission.READ_EXTERNAL_STORAGE", Process.myPid(), Process.myUid()) == 0) {
			DeviceInfoCollector.saveAll(map);
		}
	}

	/**
	 * The token is made once and reused after that; deviceTokenKey names both the preferences file
	 * and the entry.
	 */
	public static String getOrCreateDeviceToken(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(deviceTokenKey, 0);
		String token = sharedPreferences.getString(deviceTokenKey, "");
		if ("".equals(token)) {
			token = UUID.randomUUID().toString();
			// A UUID string has hyphens at indexes 8, 13, 18 and 23, and these substrings skip
			// them, so 36 characters become 32 hex characters.
			token = token.substring(0, 8) +
					token.substring(9, 13) +
					token.substring(14, 18) +
					token.substring(19, 23) +
					token.substring(24).toLowerCase();
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(deviceTokenKey, token);
			// commit writes synchronously, so the token is on disk before it is returned.
			edit.commit();
		}
		return token;
	}
}
