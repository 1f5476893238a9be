// Stand-in for the app's second xUtils HTTP helper, which has HttpUtils' API.
package com.lidroid.xutils;

public class HttpUtils_2 extends HttpUtils {
}
