// Stand-in for the Moxie import service's task result (com.moxie.client.manager.MoxieCallBackData).
package com.moxie.client.manager;

public class MoxieCallBackData {
    private final int code;
    private final String message;
    private final String appendResult;

    MoxieCallBackData(int code, String message, String appendResult) {
        this.code = code;
        this.message = message;
        this.appendResult = appendResult;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getAppendResult() {
        return appendResult;
    }
}
