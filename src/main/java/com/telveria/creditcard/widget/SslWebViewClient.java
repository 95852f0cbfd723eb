/*
 * Routes WebView HTTPS loads through a connection that presents a client certificate and trusts a
 * bundled certificate store. Both shouldInterceptRequest overloads pass the URL to processRequest.
 * That method opens the connection itself, installs a socket factory from getSSLContext and
 * returns the body as a WebResourceResponse. Returning null in any branch lets the WebView load
 * the resource on its own. getSSLContext reads the PKCS12 client store and the BKS trust store
 * from assets on every call, so each intercepted request rebuilds the context.
 */
package com.telveria.creditcard.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class SslWebViewClient extends WebViewClient {
	private static final String KEY_STORE_TYPE_P12 = "PKCS12";
	private static final String KEY_STORE_TYPE_BKS = "bks";
	private static final String KEY_STORE_CLIENT_PATH = "client.p12";
	private static final String KEY_STORE_TRUST_PATH = "huanlema.bks";
	private static final String KEY_STORE_PASSWORD="<KEY_STORE_PASSWORD>";
	private static final String KEY_STORE_TRUST_PASSWORD="<KEY_STORE_TRUST_PASSWORD>";
	/**
	 * Returns null whenever opening the assets, building either factory or initialising the
	 * context throws; processRequest treats null as a reason to fall back.
	 */
	private SSLContext getSSLContext(Context context) {
		try {

			KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
			KeyStore trustStore = KeyStore.getInstance(KEY_STORE_TYPE_BKS);
			InputStream ksIn = context.getResources().getAssets().open(KEY_STORE_CLIENT_PATH);
			InputStream tsIn = context.getResources().getAssets().open(KEY_STORE_TRUST_PATH);
			try {
				keyStore.load(ksIn, KEY_STORE_PASSWORD.toCharArray());
				trustStore.load(tsIn, KEY_STORE_TRUST_PASSWORD.toCharArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					ksIn.close();
				} catch (Exception ignore) {
				}
				try {
					tsIn.close();
				} catch (Exception ignore) {
				}
			}
			SSLContext sslContext = SSLContext.getInstance("TLS");
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The trust store decides which server certificates are accepted. The key store
			// supplies the client certificate and is unlocked with the same password used to load
			// it.
			tmf.init(trustStore);
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
			keyManagerFactory.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
			sslContext.init(keyManagerFactory.getKeyManagers(), tmf.getTrustManagers(),
					null);

			return sslContext;
		} catch (Exception e) {
			Log.e("tag", e.getMessage(), e);
		}
		return null;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// The WebView calls this overload below API 21. The LOLLIPOP overload below does the same
		// with request.getUrl().
		return processRequest(Uri.parse(url), view.getContext());


	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

		return processRequest(request.getUrl(), view.getContext());

	}

	private WebResourceResponse processRequest(Uri uri, Context context) {
		try {
			// openConnection does not connect yet, so the type check below costs no traffic, and
			// http URLs fall back to the WebView.
			URL httpsUrl = new URL(uri.toString());
			URLConnection urlConnection = httpsUrl.openConnection();
			// 非HTTPS请求交给WebView自行加载
			if (!(urlConnection instanceof HttpsURLConnection)) {
				return null;
			}
			HttpsURLConnection connection = (HttpsURLConnection) urlConnection;
			SSLContext sslContext = getSSLContext(context);
			// 证书库不可用时交给WebView自行加载
			if (sslContext == null) {
				return null;
			}
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			// The verifier only delegates to the default one, so hostname checks behave as in a
			// plain HttpsURLConnection.
			connection.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession sslSession) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
				}
			});

			// getInputStream performs the handshake and the request; a failure surfaces as
			// IOException and ends in null.
			InputStream inputStream = connection.getInputStream();
			String contentType = connection.getContentType();
			// The encoding handed to the response comes from the Content-Encoding header.
			String charset = connection.getContentEncoding();
			// A response without a Content-Type returns null, leaving the WebView to fetch the
			// resource again itself.
			if (contentType != null) {
				String mimeType;
				if (contentType.contains(";")) {
					// Keeps only the MIME type; e.g. "text/html; charset=utf-8" becomes
					// "text/html".
					mimeType = contentType.split(";")[0].trim();
				} else {
					mimeType = contentType;
				}
				return new WebResourceResponse(mimeType, charset,
						inputStream);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


}
