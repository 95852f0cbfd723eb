package com.priderex.caesar.sdksync.common;

/**
 * Result of DidRequester.requestDeviceId, called on the thread that first called getInstance.
 */
public interface DidCallback {
	void obtainSucceed(String deviceId, String repScore, String message);

	void obtainFailed(int code, String message);
}
