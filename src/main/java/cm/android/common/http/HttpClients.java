/*
 * Provides one lazily built OkHttpClient shared by all callers, plus a factory for logging
 * interceptors that write through the http logger. The logging interceptor is not part of the
 * shared client and has to be added to a builder separately.
 */
package cm.android.common.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HttpClients {

    /**
     * volatile makes the double-checked locking in getClient publish a fully built client to other
     * threads.
     */
    private static volatile OkHttpClient client;

    private static final MediaType formUrlEncodedType = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
    private static final MediaType jsonType = MediaType.parse("application/json; charset=UTF-8");
    public static final MediaType textType = MediaType.parse("text/plain; charset=UTF-8");

    public static final Logger logger = LoggerFactory.getLogger("http");


    private static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        Dispatcher dispatcher = new Dispatcher();
        // At most 20 requests run at once through this dispatcher, and further calls wait in its
        // queue.
        dispatcher.setMaxRequests(20);
        builder.dispatcher(dispatcher);

        builder.connectTimeout(15000L, TimeUnit.MILLISECONDS);

        builder.addInterceptor(new RetryInterceptor(2));
        return builder.build();
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClients.class) {
                // This second null check inside the lock stops two threads that both saw null from
                // each building a client.
                if (client == null) {
                    client = createClient();
                }
            }
        }
        return client;
    }


    /**
     * 日志拦截器
     */
    public static HttpLoggingInterceptor loggingInterceptor(boolean bodyLog) {
        HttpLoggingInterceptor interceptor
                = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                logger.info(message);
            }
        });
        // BODY logs headers and bodies, while HEADERS logs request and response lines with headers
        // only.
        if (bodyLog) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        }
        return interceptor;
    }
}
