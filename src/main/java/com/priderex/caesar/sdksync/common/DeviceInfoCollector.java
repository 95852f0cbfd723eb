package com.priderex.caesar.sdksync.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the device parameters, and keeps the did cache (uuid, deviceId, app_type...) as a JSON
 * file on external storage, shared by the apps on the device.
 */
final class DeviceInfoCollector {
	private static File cacheFile() {
		return new File(Environment.getExternalStorageDirectory(), ".sdksync/did.json");
	}

	private static synchronized JSONObject readCache() {
		File file = cacheFile();
		if (!file.isFile()) {
			return new JSONObject();
		}
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0; ) {
				data.write(chunk, 0, n);
			}
			return new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			return new JSONObject();
		}
	}

	/** The cached value of key, or "" when there is none. */
	static String readValue(String key) {
		return readCache().optString(key, "");
	}

	/** The cached values of the keys that are present. */
	static Map fetchAll(List keys) {
		JSONObject cache = readCache();
		Map values = new HashMap();
		for (Object key : keys) {
			if (cache.has((String) key)) {
				values.put(key, cache.optString((String) key));
			}
		}
		return values;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	/** This device's parameters; app_type is the package of the collecting app. */
	static Map collectAll(Context context) {
		Map info = new HashMap();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		info.put("app_type", context.getPackageName());
		info.put("androidId", text(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		info.put("brand", text(Build.BRAND));
		info.put("model", text(Build.MODEL));
		info.put("manufacturer", text(Build.MANUFACTURER));
		info.put("osVersion", text(Build.VERSION.RELEASE));
		info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
		return info;
	}

	static JSONObject toJsonObject(Map map) {
		JSONObject json = new JSONObject();
		try {
			for (Object e : map.entrySet()) {
				Map.Entry entry = (Map.Entry) e;
				json.put(String.valueOf(entry.getKey()), entry.getValue());
			}
		} catch (JSONException e) {
			// keys are never null here
		}
		return json;
	}

	/** Merges map into the cache file. */
	static synchronized void saveAll(Map map) {
		JSONObject cache = readCache();
		JSONObject values = toJsonObject(map);
		try {
			for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
				String key = keys.next();
				cache.put(key, values.get(key));
			}
			File file = cacheFile();
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(cache.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | JSONException e) {
			// the cache is only an optimisation: the next request asks the server again
		}
	}
}
