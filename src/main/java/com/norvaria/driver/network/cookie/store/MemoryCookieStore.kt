package com.norvaria.driver.network.cookie.store

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Cookies kept in memory per host, lost when the process ends.
 */
class MemoryCookieStore {

    private val hostCookies = HashMap<String, MutableList<Cookie>>()

    /**
     * A cookie with the same name, domain and path replaces the one stored.
     */
    @Synchronized
    fun add(url: HttpUrl, cookies: List<Cookie>) {
        val stored = hostCookies.getOrPut(url.host) { ArrayList() }
        for (cookie in cookies) {
            stored.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            stored.add(cookie)
        }
    }

    /**
     * Expired cookies are dropped; the rest that match the url are returned.
     */
    @Synchronized
    fun get(url: HttpUrl): List<Cookie> {
        val stored = hostCookies[url.host] ?: return emptyList()
        val now = System.currentTimeMillis()
        stored.removeAll { it.expiresAt < now }
        return stored.filter { it.matches(url) }
    }
}
