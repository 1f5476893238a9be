/*
 * String helpers for blank checks, phone-number checks, signing input, page URL parameters,
 * comma-joined lists and process-wide increasing ids. The URL builder's short overload delegates
 * to the long one with no user id, and both encode every value through one UTF-8 encoder that
 * treats null as empty.
 */
package com.dorrilor.android.utill;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StringUtill {

    /**
     * Seeded from the clock modulo 100000, so ids start at a clock-dependent value below 100000;
     * atomic increments keep concurrent callers from getting the same id.
     */
    private static final AtomicInteger ID = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    /** null, 空串或只有空白 */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** 11位手机号 */
    public static boolean isMobile(String text) {
        // Needs exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more digits.
        return text != null && text.matches("^1[3-9]\\d{9}$");
    }

    /** 排序后拼接 (签名用) */
    public static String join(List<String> values) {
        // Sorting a copy leaves the caller's list order alone; values join in natural String order
        // with no separator, so [b, a] gives "ab".
        List<String> sorted = new ArrayList<String>(values);
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String v : sorted) {
            sb.append(v);
        }
        return sb.toString();
    }

    public static String buildUrl(String url, String locationId, String city, String userAgent, String version) {
        return buildUrl(url, locationId, city, null, userAgent, version);
    }

    /** 给页面地址加上 location_id, city, user_id (有时), user_agent, version 参数 */
    public static String buildUrl(String url, String locationId, String city, String userId, String userAgent,
                                  String version) {
        StringBuilder sb = new StringBuilder(url);
        // Uses "&" when the address already has a query string, otherwise starts one with "?".
        sb.append(url.contains("?") ? "&" : "?");
        sb.append("location_id=").append(encode(locationId));
        sb.append("&city=").append(encode(city));
        // Only user_id is omitted when null; the other parameters are always added, as empty
        // values if null.
        if (userId != null) {
            sb.append("&user_id=").append(encode(userId));
        }
        sb.append("&user_agent=").append(encode(userAgent));
        sb.append("&version=").append(encode(version));
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // Form encoding turns a space into "+" and other reserved characters into %XX escapes.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** 通知等用的递增 id */
    public static int generateId() {
        return ID.incrementAndGet();
    }

    /** 逗号分隔追加 */
    public static String append(String text, String value) {
        // Blank text returns value alone, so append("", "x") is "x" and append("a", "b") is "a,b".
        return isEmpty(text) ? value : text + "," + value;
    }
}
