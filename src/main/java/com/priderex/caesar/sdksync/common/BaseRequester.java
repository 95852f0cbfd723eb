package com.priderex.caesar.sdksync.common;

/**
 * Common type of the SDK's requesters (DidRequester), as HandlerFactory hands them out.
 */
public abstract class BaseRequester {
}
