/*
 * Four priorities declared in rising order, so ordinals run from LOW at 0 to IMMEDIATE at 3.
 */
package com.priderex.caesar.sdksync.volley;

public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
