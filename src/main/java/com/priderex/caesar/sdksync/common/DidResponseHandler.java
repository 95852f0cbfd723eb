/*
 * Turns the JSON messages posted by DidRequestTask into calls on DidRequester.listener. Code 20000
 * with inner status "1" leads to obtainSucceed with deviceId and repScore, which is "" when
 * absent. Any other code or status leads to obtainFailed, and a null listener drops the result.
 */
package com.priderex.caesar.sdksync.common;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一处理caesar did服务响应结果
 *
 */
final class DidResponseHandler extends Handler {
	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);

		// Stays 0 if parsing fails before the code is read, so obtainFailed then receives 0.
		int code = 0;
		try {
			JSONObject jsonObject = new JSONObject(String.valueOf(message.getData().get("responseStr")));
			code = jsonObject.getInt("code");
			String resultMessage = jsonObject.getString("message");
			if (20000 == code) {
				// data holds the server reply as a JSON string that DidRequestTask has already
				// decrypted.
				jsonObject = new JSONObject(jsonObject.getString("data"));
				if ("1".equals(jsonObject.getString("status"))) {
					// deviceId is required here; a success reply without it throws JSONException
					// and ends in obtainFailed with code 20000.
					String deviceId = jsonObject.getString("deviceId");
					String repScore = "";
					if (jsonObject.has("repScore")) {
						repScore = jsonObject.getString("repScore");
					}
					if (DidRequester.listener != null) {
						DidRequester.listener.obtainSucceed(deviceId, repScore, resultMessage);
					}
				} else if (DidRequester.listener != null) {
					DidRequester.listener.obtainFailed(code, resultMessage);
				}
			} else if (DidRequester.listener != null) {
				DidRequester.listener.obtainFailed(code, resultMessage);
			}
		} catch (JSONException e) {
			if (DidRequester.listener != null) {
				DidRequester.listener.obtainFailed(code, e.getMessage());
			}
		}
	}
}
