// Stand-in for the xUtils HTTP helper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * download(..) fetches over HttpURLConnection on a worker thread; onStart, onLoading, onSuccess/onFailure run on the
 * main thread. The returned handle's cancel() stops the transfer and drops the callbacks not yet run.
 */
public class HttpUtils {
    /**
     * autoResume and autoRename are ignored: the file is always written from its start under the
     * given target name, where xUtils can resume and rename.
     */
    public HttpHandler<File> download(final String url, final String target, boolean autoResume, boolean autoRename,
            final RequestCallBack<File> callback) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        // Callbacks not yet run when the handle is cancelled are dropped.
        final Handler main = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                if (!handler.isCancelled()) {
                    super.dispatchMessage(msg);
                }
            }
        };
        main.post(new Runnable() {
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new HttpException(conn.getResponseCode() + " " + conn.getResponseMessage());
                    }
                    final long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(target);
                    byte[] buf = new byte[65536];
                    long current = 0;
                    for (int n; !handler.isCancelled() && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        current += n;
                        final long done = current;
                        // Posts progress after every read; xUtils paces onLoading by a rate
                        // setting instead.
                        main.post(new Runnable() {
                            public void run() {
                                callback.onLoading(total, done, false);
                            }
                        });
                    }
                    out.close();
                    in.close();
                    main.post(new Runnable() {
                        public void run() {
                            callback.onSuccess(new ResponseInfo<File>(new File(target)));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        public void run() {
                            callback.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e),
                                    String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
        return handler;
    }
}
