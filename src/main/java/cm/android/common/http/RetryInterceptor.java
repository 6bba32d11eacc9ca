package cm.android.common.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求失败（IO异常或非2xx）时重试，最多重试maxRetries次；仍失败则返回最后的响应或抛出最后的异常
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
                Response response = chain.proceed(request);
                if (response.isSuccessful() || retry >= maxRetries) {
                    return response;
                }
                HttpClients.logger.info("retry {}: code = {}", retry + 1, response.code());
                response.close();
            } catch (IOException e) {
                if (retry >= maxRetries) {
                    throw e;
                }
                HttpClients.logger.info("retry {}: {}", retry + 1, e.toString());
            }
        }
    }
}
