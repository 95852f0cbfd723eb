package com.telveria.creditcard.retrofit;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file on OkHttp's thread; the callback is called on that thread.
 */
public class DownloadFile {
    private final OkHttpClient client;

    /** A null client means a default OkHttpClient. */
    public DownloadFile(OkHttpClient client) {
        this.client = client != null ? client : new OkHttpClient();
    }

    /**
     * Reports onProcess(bytes so far, total) after each chunk written (total is -1 when the server
     * gives no length), then onSuccess; a bad URL, a non-2xx reply or an I/O error gives onFailure.
     */
    public void downloadFile(String url, final String path, final FileDownloadCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            callback.onFailure();
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        callback.onFailure();
                        return;
                    }
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(path)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            callback.onProcess(done, total);
                        }
                    }
                } catch (IOException e) {
                    callback.onFailure();
                    return;
                }
                callback.onSuccess();
            }
        });
    }

    public interface FileDownloadCallback {
        void onProcess(long downLoadFileSize, long totalSize);

        void onSuccess();

        void onFailure();
    }
}
