/*
 * Parses a semicolon-separated "key={value}" string into the resultStatus and result fields; a
 * null string leaves both null.
 */
package com.dorrilor.android.zfb;

/**
 * 支付宝支付结果: resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String raw) {
        if (raw == null) {
            return;
        }
        resultStatus = value(raw, "resultStatus");
        result = value(raw, "result");
    }

    private static String value(String raw, String key) {
        String prefix = key + "={";
        // A key matches only at the very start or right after ";", so one key's text inside
        // another key's name or value is not taken.
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        start = raw.indexOf(prefix, start) + prefix.length();
        // A value ends at the next "};", or for the last field at the final "}", e.g.
        // "resultStatus={a};memo={};result={b}" gives "a" and "b".
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf("}");
        }
        // An end before the start, such as a missing closing brace, gives null.
        return end < start ? null : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
