/*
 * Sends one JSON request as an HTTP POST on AsyncTask's worker thread and reads the whole reply as
 * a JSON object. The worker records a failure message in a field and returns null. onPostExecute
 * then runs on the UI thread and sends the result to one of the two abstract callbacks. The
 * request body must be passed as the first execute argument.
 */
package com.prirotor.nsdk.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a JSON body to url off the UI thread. Back on the UI thread an HTTP 200 answer that parses
 * as a JSON object goes to onSuccess; a network error, another status, an answer that is not JSON,
 * or a JSONException from onSuccess goes to onFailure with a short message.
 */
public abstract class RequestTask extends AsyncTask<String, Void, JSONObject> {
    /**
     * Milliseconds, used as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    protected final Context context;
    private final String url;
    /**
     * Written on the worker thread and read in onPostExecute. AsyncTask runs onPostExecute after
     * doInBackground has returned.
     */
    private String errMsg = null;

    public RequestTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // Only params[0] is sent, so execute needs at least one string. Without one the index
            // error is caught below and reported as a network failure.
            out.write(params[0].getBytes("UTF-8"));
            out.close();

            int status = conn.getResponseCode();
            // Any status other than 200, a redirect included, ends the request with the status
            // number in the message, and the body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                errMsg = "服务器返回错误：" + status;
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            // The reply must be a JSON object. A JSON array or plain text throws JSONException and
            // is reported as a format error.
            return new JSONObject(body.toString("UTF-8"));
        } catch (JSONException e) {
            errMsg = "服务器返回数据格式错误";
        } catch (Exception e) {
            errMsg = "网络请求失败：" + e.getMessage();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject data) {
        // A null result always means doInBackground set errMsg.
        if (data == null) {
            onFailure(errMsg);
            return;
        }
        try {
            // A subclass that finds a field missing while parsing can throw JSONException and
            // still reach onFailure.
            onSuccess(data);
        } catch (JSONException e) {
            onFailure("服务器返回数据格式错误");
        }
    }

    protected abstract void onSuccess(JSONObject data) throws JSONException;

    protected abstract void onFailure(String errMsg);
}
