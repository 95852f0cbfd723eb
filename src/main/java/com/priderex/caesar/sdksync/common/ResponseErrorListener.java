/*
 * Passes a network error to its task, which maps it to a code and posts it, and only then clears
 * ParamBuilder.requesting.
 */
package com.priderex.caesar.sdksync.common;

import com.priderex.caesar.sdksync.volley.Response;
import com.priderex.caesar.sdksync.volley.VolleyError;

final class ResponseErrorListener implements Response.ErrorListener {
	private DidRequestTask task;

	ResponseErrorListener(DidRequestTask task) {
		this.task = task;
	}

	@Override
	public final void onErrorResponse(VolleyError volleyError) {
		this.task.handleError(volleyError);
		ParamBuilder.requesting = false;
	}
}
