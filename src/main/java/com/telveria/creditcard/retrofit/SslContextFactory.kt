/*
 * Builds a TLS SSLContext whose trust managers come from a BKS keystore read from a raw resource,
 * so server certificates are checked against that store. getSslSocket() creates a new context on
 * each call, stores it in sslContext and returns it.
 */
package com.telveria.creditcard.retrofit

import android.content.Context
import android.util.Log

import com.telveria.creditcard.R

import java.security.KeyStore

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class SslContextFactory {
    internal var sslContext: SSLContext? = null

    fun getSslSocket(context: Context): SSLContext {
        try {
            sslContext = SSLContext.getInstance(CLIENT_AGREEMENT)
            val tmf = TrustManagerFactory.getInstance(CLIENT_TRUST_MANAGER)
            val keyStore = KeyStore.getInstance(CLIENT_TRUST_KEYSTORE)
            val assetInput = context.resources.openRawResource(R.raw.detect_face_in)
            try {
                keyStore.load(assetInput, CLIENT_TRUST_PASSWORD.toCharArray())
            } finally {
                // The stream is closed in finally, so it is released even when load() throws on a
                // wrong password or a bad format.
                assetInput.close()
            }
            tmf.init(keyStore)
            // Null key managers mean no client certificate is offered.
            sslContext!!.init(null, tmf.trustManagers, null)
        } catch (e: Exception) {
            Log.e("SslContextFactory", e.message)
        }

        return sslContext!!
    }

    companion object {
        private val CLIENT_TRUST_PASSWORD = "*******"
        private val CLIENT_AGREEMENT = "TLS"
        private val CLIENT_TRUST_MANAGER = "X509"
        private val CLIENT_TRUST_KEYSTORE = "BKS"
    }


}
