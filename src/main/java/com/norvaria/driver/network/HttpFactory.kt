/*
 * Supplies one shared OkHttp client and builds Retrofit services on top of it. Every request made
 * through the client passes through an interceptor that adds the stored user credentials, so
 * services from create all carry the same identity and cookie jar.
 */
package com.norvaria.driver.network

import com.norvaria.driver.DriverApp
import com.norvaria.driver.network.cookie.CookieJarImpl
import com.norvaria.driver.network.cookie.store.MemoryCookieStore
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

object HttpFactory {

    val client by lazy {
        HttpLoggingInterceptor().level = HttpLoggingInterceptor.Level.BODY
        // Preferences are read on each request, not once when the client is built, so a later
        // login or logout changes the parameters that are sent. Each request gets user_id,
        // secret_key and driver_logType=1 in its query string and a text/json Content-Type header.
        val interceptor=Interceptor{
            val request=it.request()
            val userId=DriverApp.preferences.getString("user_id",null)
            val secretKey=DriverApp.preferences.getString("secret_key",null)
            val url=request.url.newBuilder().addQueryParameter("user_id",userId).addQueryParameter("secret_key",secretKey).addQueryParameter("driver_logType","1").build()
            val newRequest = request.newBuilder().addHeader("Content-Type", "text/json").url(url).build()
            it.proceed(newRequest)
        }
        OkHttpClient.Builder().addInterceptor(interceptor).cookieJar(CookieJarImpl(MemoryCookieStore())).build()
    }

    /**
     * The property client already compiles to a JVM getter named getClient, so this function needs
     * another JVM name to avoid a signature clash; Java callers use sharedClient().
     */
    @JvmName("sharedClient")
    fun getClient() = client


    /**
     * Loads each stream as an X.509 certificate into an empty key store under its index as alias,
     * closing the stream afterwards, and builds a TLS factory that trusts only those certificates.
     * Any failure is printed and returns null.
     */
    private fun getSslSocketFactory(vararg certificates: InputStream): SSLSocketFactory? {
        try {
            val certificateFactory = CertificateFactory.getInstance("X.509")
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            keyStore.load(null)
            for (i in certificates.indices) {
                val certificate = certificates[i]
                val certificateAlias = i.toString()
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate))
                try {
                    certificate.close()
                } catch (e:IOException) { }
            }
            val sslContext = SSLContext.getInstance("TLS")
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)
            sslContext.init(null, trustManagerFactory.trustManagers, SecureRandom())
            return sslContext.socketFactory
        } catch (e:Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Each call builds a new Retrofit instance but reuses the shared client.
     */
    inline fun <reified T> create(baseUrl:String="https://api.app.example:8081/AppServer/mobile/"):T{
        val retrofit= Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(GsonConverterFactory.create()).build()
        return retrofit.create(T::class.java)
    }

}
