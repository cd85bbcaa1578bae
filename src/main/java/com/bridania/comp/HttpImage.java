/*
 * Downloads an image over HTTP with a shared OkHttpClient and returns the whole body as bytes.
 * execute() blocks the calling thread.
 */
package com.bridania.comp;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载网络图片
 */
public class HttpImage {
    /**
     * One client serves every call, so its connection pool is reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** 图片的字节，请求失败时抛出 IOException */
    public static byte[] getImage(String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // Any status outside 200 to 299 becomes an IOException carrying the code and URL.
            // try-with-resources closes the response on both paths.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + ": " + url);
            }
            return response.body().bytes();
        }
    }
}
