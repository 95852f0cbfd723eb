/*
 * Starts device-ID requests. requestDeviceId stores the callback in a static field, sets
 * ParamBuilder.requesting, and runs a DidRequestTask on a new thread whose messages go to a shared
 * DidResponseHandler. That handler exists only after getInstance has run, so getInstance must come
 * first or the task gets a null handler and posts nothing.
 */
package com.priderex.caesar.sdksync.common;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public final class DidRequester extends BaseRequester {
	public static String serverUrl = "https://api.example/did"; /*服务端地址*/

	/**
	 * A single static slot; each call replaces it, so overlapping requests all report to the
	 * latest callback.
	 */
	static DidCallback listener; /*回调*/

	private static DidRequester instance; /*caesar did获取实例*/
	private static Handler handler;/*did后台服务响应回调handler，统一处理json响应*/

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void requestDeviceId(String appId, String appKey, String appTag, Context context, DidCallback didCallback) {
		DidRequester.listener = didCallback;
		Map params = new HashMap();
		params.put("applicationId", "app");
		params.put("sessionId", String.valueOf(System.currentTimeMillis()));
		ParamBuilder.requesting = true;
		// "responseStr" must match the key that DidResponseHandler reads.
		DidRequestTask request = new DidRequestTask(appId, appKey, context,  
				serverUrl + "/rest/device/deviceId/syn/flatten",  
				params, 
				DidRequester.handler,
				"responseStr",
				appTag);
		new Thread(request).start();
	}

	/**
	 * 提供DidRequester实例
	 */
	public static DidRequester getInstance() {
		if (instance == null) { /*提供实例*/
			instance = new DidRequester();
		}

		// Handler's no-arg constructor binds to the calling thread's Looper, so the first
		// getInstance call decides which thread delivers results.
		if (handler == null) {
			handler = new DidResponseHandler();
		}
		return instance;
	}

}
