/*
 * Builds a BaseRequester for a given VolleyRequest.
 */
package com.priderex.caesar.sdksync.volley;

import com.priderex.caesar.sdksync.common.BaseRequester;

public interface HandlerFactory {
	BaseRequester create(VolleyRequest request);
}
