/*
 * Hands the reply to the task's handleResponse and only afterwards clears ParamBuilder.requesting,
 * so the flag stays set during decryption and saving.
 */
package com.priderex.caesar.sdksync.common;

import com.priderex.caesar.sdksync.volley.Response;

import org.json.JSONObject;

/**
 * 响应成功回调
 */
final class ResponseSuccessListener implements Response.Listener {
	private DidRequestTask task;
	
	ResponseSuccessListener(DidRequestTask task) {
		this.task = task;
	}

	@Override
	public final void onResponse(Object obj) {
		// The cast expects a JSONObject; any other type throws here, before the flag is cleared.
		this.task.handleResponse((JSONObject) obj);
		ParamBuilder.requesting = false;
	}
}
