package com.zennolor.mandoob.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client. Java, so that callers may use both client and getClient().
 * Callbacks run on the main thread, as on a phone.
 */
public class RetroWeb {
    /**
     * JVM system property: a server such as "http://127.0.0.1:8080/". When set, every request goes
     * there with its path and query kept.
     */
    private static final String SERVER_PROPERTY = "mandoob.server";

    /**
     * Built once when the class loads. The property is read on each request, so setting it later
     * still takes effect.
     */
    public static final Retrofit client = new Retrofit.Builder()
            .baseUrl(Urls.ENDPOINT)
            .client(new OkHttpClient.Builder().addInterceptor(RetroWeb::toServer).build())
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
            .build();

    public static Retrofit getClient() {
        return client;
    }

    private static Response toServer(okhttp3.Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            // HttpUrl.get throws IllegalArgumentException on a malformed value, which fails the
            // request.
            HttpUrl target = HttpUrl.get(server);
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
