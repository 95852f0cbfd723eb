// Stand-in for the Moxie import service's error type (com.moxie.client.exception.MoxieException).
package com.moxie.client.exception;

public class MoxieException extends Exception {
    public MoxieException(String message) {
        super(message);
    }
}
