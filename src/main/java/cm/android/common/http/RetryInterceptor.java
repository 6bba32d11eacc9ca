/*
 * Retries a request on the OkHttp interceptor chain when it fails with an IOException, and any
 * response, whatever its status, ends the loop at once.
 */
package cm.android.common.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求失败（IO异常）时重试，最多重试maxRetries次；仍失败则抛出最后的异常。服务端的应答（含重定向）原样返回
 */
public class RetryInterceptor implements Interceptor {

    private final int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        for (int retry = 0; ; retry++) {
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                // retry counts the failures already seen, so a maxRetries of 2 allows three
                // attempts, and 0 or below rethrows the first failure.
                if (retry >= maxRetries) {
                    throw e;
                }
                HttpClients.logger.info("retry {}: {}", retry + 1, e.toString());
            }
        }
    }
}
