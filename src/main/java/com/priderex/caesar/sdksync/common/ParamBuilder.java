package com.priderex.caesar.sdksync.common;

import android.content.Context;

import com.priderex.caesar.sdksync.volley.RequestQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of a did request for one app context, and owns the request queue.
 */
public final class ParamBuilder {
	/** True while a did request is on its way. */
	public static volatile boolean requesting = false;

	private static ParamBuilder instance;
	private static RequestQueue dispatcher;

	private final Context context;
	private String appType;
	private String uuid;

	private ParamBuilder(Context context) {
		this.context = context;
	}

	public static synchronized ParamBuilder from(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new ParamBuilder(app);
		}
		return instance;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/** The device parameters, with the device token and the known (or cached) uuid. */
	public Map collectParams() {
		Map params = DeviceIdStore.collectInfo(context);
		if (appType != null) {
			params.put("app_type", appType);
		}
		params.put("deviceToken", DeviceIdStore.getOrCreateDeviceToken(context));
		params.put(DeviceIdStore.uuidKey,
				uuid != null ? uuid : DeviceIdStore.readStorageValue(context, DeviceIdStore.uuidKey));
		return params;
	}

	/** Device and business parameters in one map, values URL-encoded for the form body. */
	public Map mergeParams(Map deviceParams, Map businessParams) throws UnsupportedEncodingException {
		Map merged = new HashMap();
		for (Map source : new Map[] {deviceParams, businessParams}) {
			for (Object e : source.entrySet()) {
				Map.Entry entry = (Map.Entry) e;
				merged.put(entry.getKey(), URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return merged;
	}

	public RequestQueue getDispatcher(Context context) {
		synchronized (ParamBuilder.class) {
			if (dispatcher == null) {
				dispatcher = new RequestQueue(context.getMainLooper());
			}
			return dispatcher;
		}
	}
}
