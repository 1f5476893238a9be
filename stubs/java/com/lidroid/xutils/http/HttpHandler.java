// Stand-in for the xUtils request handle (the app ignores it).
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
