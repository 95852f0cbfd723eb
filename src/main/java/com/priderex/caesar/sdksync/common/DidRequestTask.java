/*
 * Runs one device-ID request and reports the outcome to a Handler as JSON with code, message and
 * data. run merges collected device parameters with the caller's parameters and builds a
 * DidJsonRequest whose listeners point back to this task, then adds it to the queue from
 * ParamBuilder. handleResponse decrypts uuid, repScore and deviceId, forwards the plaintext, then
 * saves changed values through DeviceIdStore. handleError maps exceptions to numeric codes. Every
 * message uses the single Bundle key responseKey.
 */
package com.priderex.caesar.sdksync.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.priderex.caesar.sdksync.PriderexDidSdk;
import com.priderex.caesar.sdksync.volley.RequestQueue;
import com.priderex.caesar.sdksync.volley.toolbox.DidJsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * did请求任务
 *
 */
public final class DidRequestTask implements Runnable {
	/**
	 * May be null; every send checks it, so a null handler means the caller hears nothing.
	 */
	private Handler handler; /*callback*/

	private String appId;
	private String appSecret;
	private String url;
	private Map params;
	/**
	 * Bundle key that carries each message's JSON; the receiver must read this same key.
	 */
	private String responseKey;
	private Context context;
	private String tag;
	
	public DidRequestTask(String appId, String appSecret,
			Context context, String url, Map params, 
			Handler handler, String responseStrKey, String tag) {
		this.handler = handler;
		this.appId = appId;
		this.appSecret = appSecret;
		this.url = url;
		this.params = params;
		this.responseKey = responseStrKey;
		this.context = context;
		this.tag = tag;
	}
	
	/**
	 * 构建Message
	 */
	private static Message buildMessage(String responseKey, int state, String msg, String data) {
		// The result is a JSON string {code, message, data}, and data is "" for every failure.
		Message message = new Message();
		Bundle bundle = new Bundle();
		JSONObject json = new JSONObject();
		try {
			json.put("code", state);
			json.put("message", msg);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bundle.putString(responseKey, json.toString());
		message.setData(bundle);
		return message;
	}

	/**
	 * 将异常转换为错误码并回传
	 */
	void handleError(final Throwable e) {
		String message = e.getMessage();

		int code;
		// Checks run in this order and the first match wins; host-connect and unknown-host errors
		// share 21000. Anything unmatched falls to 21002, including a NumberFormatException from a
		// non-numeric status.
		if ((e instanceof HttpHostConnectException) ||
				(e instanceof UnknownHostException)) {
			code = 21000;
		} else if (e instanceof SocketTimeoutException) {
			code = 21005;
		} else if (e instanceof ConnectTimeoutException){
			code = 21006;
		} else if (e instanceof JSONException){
			code = 21001;
		} else {
			code = 21002;
		}
		if (handler != null) {
			this.handler.sendMessage(buildMessage(this.responseKey, code, message, ""));
		}
	}

	/**
	 * 处理json响应
	 */

	public final void handleResponse(JSONObject jsonObject) {
		try {
			boolean missingAppType = false;
			// Only status "1" counts as success; any other status is sent on as the failure code.
			if ("1".equals(jsonObject.optString("status"))) { /*请求成功*/
				String value;
                Map toSave = new HashMap();
                ArrayList cachedKeys = new ArrayList();
                cachedKeys.add("app_type");
                cachedKeys.add(DeviceIdStore.uuidKey);
                cachedKeys.add(DeviceIdStore.deviceIdKey);

                Map cachedValues = DeviceIdStore.fetchValues(cachedKeys); /*获取缓存*/
                String appType = (String) cachedValues.get("app_type"); /*缓存values*/
                // When app_type is missing or empty, toSave starts as a fresh full collection of
                // device info. missingAppType then forces uuid and deviceId to be written even
                // when they are unchanged, so the whole cache is rebuilt in one save.
                if (appType == null || "".equals(appType)) {
                	missingAppType = true;
                	toSave = DeviceIdStore.collectInfo(this.context); /*重新收集一次信息*/
                	ParamBuilder.from(this.context).setAppType((String) toSave.get("app_type"));
                }
                if (jsonObject.has("uuid")) { /*服务端返回是密文*/
                	value = jsonObject.getString("uuid");
                	// The server sends this field encrypted; it is decrypted and written back so
                	// the handler receives plaintext.
                	value = PriderexDidSdk.getInstance().decrypted(value); /*对uuid解密*/
                	jsonObject.put("uuid", value); /*将明文替换服务端返回的密文*/
                	String cachedUuid = (String) cachedValues.get(DeviceIdStore.uuidKey); /*get缓存中的uuid*/
                	// The uuid is saved when none is cached, when it differs from the cache, or
                	// when the cache is being rebuilt. ParamBuilder gets the same value in that
                	// case so later requests carry it.
                	if (cachedUuid == null ||
                			!cachedUuid.equals(value) ||
                			missingAppType) { /*判断是否是第一次，抑或服务端返回uuid与缓存是否一致*/
                		toSave.put(DeviceIdStore.uuidKey, value);/*不一致，将uuid继续填充values*/
                		ParamBuilder.from(this.context).setUuid(value);/* 将服务端返回的uuid同步到ParamBuilder*/
                	}
                }
                if (jsonObject.has("repScore")) {
                	value = jsonObject.getString("repScore");
                	value = PriderexDidSdk.getInstance().decrypted(value);
                	jsonObject.put("repScore", value);
					// repScore is saved on every successful reply, without comparing it to a
					// cached value.
					toSave.put("repScore", value);
                }
                if (jsonObject.has("deviceId")) {
                    value = jsonObject.getString("deviceId");
                    value = PriderexDidSdk.getInstance().decrypted(value);
                    jsonObject.put("deviceId", value);
                    String cachedDeviceId = (String) cachedValues.get(DeviceIdStore.deviceIdKey);
                    if (cachedDeviceId == null || !cachedDeviceId.equals(value) || missingAppType) {
                        toSave.put(DeviceIdStore.deviceIdKey, value);
                    }
                    // The timestamp is refreshed whenever a deviceId arrives, even if the deviceId
                    // itself was unchanged and left out of toSave.
                    toSave.put(DeviceIdStore.timeSaveKey, "" + System.currentTimeMillis());
                }
				// Success is posted before saving. If saving then throws, handleError posts a
				// second message with an error code.
				if (this.handler != null) { /*构建message，并交给上层调用者*/
					this.handler.sendMessage(buildMessage(responseKey,20000, "Success", jsonObject.toString()));
				}
				if (!toSave.isEmpty()) {
					DeviceIdStore.saveValues(this.context, toSave);
				}
			} else if (this.handler != null) { /*请求失败，构建失败回调*/
				this.handler.sendMessage(
						buildMessage(this.responseKey,
								Integer.parseInt(jsonObject.optString("status")), 
								jsonObject.optString("errorMessage"), ""));
			}
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	/*
	 * 构造did请求参数，并将请求交给dispatcher
	 */
	@Override
	public final void run() {
		ParamBuilder builder = ParamBuilder.from(this.context); /*获取构建实例*/
		try {
			Map collectParams = builder.collectParams(); /*获取真正的device info，并填充新的param*/
			// A null or empty tag is sent as "UNKNOW".
			collectParams.put("tag", TextUtils.isEmpty(tag) ? "UNKNOW" : tag);
			try {
				// If merging throws UnsupportedEncodingException, this.params keeps the caller's
				// original map without device fields.
				this.params = builder.mergeParams(collectParams, this.params); /*合并业务参数与设备参数*/
			} catch (UnsupportedEncodingException e1) {
			}

			/*生成网络层Request*/
			DidJsonRequest volleyRequest = new DidJsonRequest(appId, appSecret, this.url, this.params, new ResponseSuccessListener(this),new ResponseErrorListener(this));
			// If the queue is null, the request is never sent and no message is posted.
			RequestQueue requestQueue = ParamBuilder.from(this.context).getDispatcher(this.context);
			if (requestQueue != null) {
				volleyRequest.prepare();
				requestQueue.add(volleyRequest); /*交给请求实例管理*/
			}
			return;
		} catch (Throwable th) {
			// Any Throwable while building or queueing is reported as code 21007, with "unknow
			// error" when its message is empty.
			if (this.handler != null) {
				handler.sendMessage(
						buildMessage(responseKey,
								21007,
								TextUtils.isEmpty(th.getMessage()) ? "unknow error" : th.getMessage(),
								"")
								);
			}
			return;
		}
	}

}
