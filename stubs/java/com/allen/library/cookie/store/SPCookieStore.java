// Stand-in for com.allen.library's SPCookieStore: an OkHttp CookieJar that keeps every cookie the
// server sets in SharedPreferences, so it is sent again after the app restarts.
package com.allen.library.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies are stored one per preference entry, keyed by domain, path and name, with the cookie in
 * Set-Cookie form as the value. Session cookies (no expiry) are kept too; a cookie whose expiry
 * has passed is dropped.
 */
public class SPCookieStore implements CookieJar {

    private static final String PREFS_NAME = "rxhttp_cookies";

    private final SharedPreferences mPrefs;
    private final Map<String, Cookie> mCookies = new LinkedHashMap<>();

    public SPCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            Cookie cookie = decode(entry.getKey(), entry.getValue());
            if (cookie != null) {
                mCookies.put(entry.getKey(), cookie);
            }
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = mPrefs.edit();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            String key = keyOf(cookie);
            if (cookie.expiresAt() <= now) {
                mCookies.remove(key);
                editor.remove(key);
            } else {
                mCookies.put(key, cookie);
                editor.putString(key, cookie.toString());
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : mCookies.values()) {
            if (cookie.expiresAt() > now && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private static String keyOf(Cookie cookie) {
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    /**
     * Parses a stored value back. Cookie.toString() leaves the domain out of host-only cookies,
     * so the domain kept in the key's first part stands for the host that set it.
     */
    private static Cookie decode(String key, Object value) {
        int bar = key.indexOf('|');
        if (bar <= 0 || !(value instanceof String)) {
            return null;
        }
        try {
            HttpUrl url = new HttpUrl.Builder().scheme("https").host(key.substring(0, bar)).build();
            return Cookie.parse(url, (String) value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
