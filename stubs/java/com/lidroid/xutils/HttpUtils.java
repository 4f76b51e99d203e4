/*
 * Replacement for the part of xUtils 2 (com.lidroid.xutils) that the app calls, written for this project:
 * HttpUtils.send really sends the body and headers to the URL on a background thread and calls back on the
 * main thread; onFailure on any connection error or a non-2xx answer.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Unlike xUtils 2, whose send returns an HttpHandler and calls onStart before the request,
     * this one returns nothing and calls back only onSuccess or onFailure.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = request(method, url, params);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(result));
                        }
                    });
                } catch (final HttpException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils");
        worker.setDaemon(true);
        worker.start();
    }

    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            HttpEntity body = params.getBodyEntity();
            if (body != null) {
                Header type = body.getContentType();
                if (type != null) {
                    connection.setRequestProperty(type.getName(), type.getValue());
                }
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                body.writeTo(out);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                connection.disconnect();
                throw new HttpException(code, connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }
}
