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
	 * Returns an empty string when the external-storage read permission is not granted, so callers
	 * cannot tell a denied permission from a missing value.
	 */
	public static String readStorageValue(Context context, String str) {
		return context.checkPermission("android.permission.READ_EXTERNAL_STORAGE", Process.myPid(), Process.myUid()) != 0
				? ""
				: DeviceInfoCollector.readValue(str);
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
	 * Without the read permission the map is dropped and nothing is written.
	 */
	public static void saveValues(Context context, Map map) {
		if (context.checkPermission("android.permission.READ_EXTERNAL_STORAGE", Process.myPid(), Process.myUid()) == 0) {
			DeviceInfoCollector.saveAll(map);
		}
	}

	/**
	 * The token is generated once and then kept in its own preferences file; commit writes it
	 * synchronously before returning.
	 */
	public static String getOrCreateDeviceToken(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(deviceTokenKey, 0);
		String string = sharedPreferences.getString(deviceTokenKey, "");
		if ("".equals(string)) {
			string = UUID.randomUUID().toString();
			// Removes the four hyphens from the 36-character UUID, leaving 32 hex characters.
			string = string.substring(0, 8) +
					string.substring(9, 13) +
					string.substring(14, 18) +
					string.substring(19, 23) +
					string.substring(24).toLowerCase();
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(deviceTokenKey, string);
			edit.commit();
		}
		return string;
	}
}
