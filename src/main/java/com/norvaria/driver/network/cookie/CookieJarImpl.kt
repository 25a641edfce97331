package com.norvaria.driver.network.cookie

import com.norvaria.driver.network.cookie.store.MemoryCookieStore
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Saves the cookies of every response in the store and sends back the ones that match a request.
 */
class CookieJarImpl(private val cookieStore: MemoryCookieStore) : CookieJar {

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookieStore.add(url, cookies)
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> = cookieStore.get(url)
}
