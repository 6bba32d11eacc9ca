/*
 * Lazily builds the single HttpApi instance through Retrofit. It uses the cached OkHttpClient and
 * the text/plain converter, so request and response bodies stay raw bytes.
 */
package cm.android.app.core.net2;

import cm.java.proguard.annotations.KeepAll;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class RetrofitUtil {
  private static final Logger logger = LoggerFactory.getLogger("net");
  private static HttpApi api;

  public static HttpApi getApi() {
    if (api != null) {
      return api;
    }
    // Created on first use and cached, so later calls return the same instance.
    api = createRetrofit().create(HttpApi.class);
    return api;
  }

  /**
   * 生成Retrofit实例
   */
  public static Retrofit createRetrofit() {
    Retrofit.Builder builder = new Retrofit.Builder();
    // 占位的baseUrl，每个请求通过@Url传入完整地址
    builder.baseUrl("http://cm/");
    builder.addConverterFactory(new TextPlainConverterFactory());
    builder.client(HttpClientFactory.getClient());
    return builder.build();
  }

  @KeepAll
  public interface HttpApi {
    /**
     * Each method POSTs to a full URL given per call and puts the protocol code in the interface
     * header; this overload also sends p_version.
     */
    @POST
    Call<ResponseData> exec(@Url String url, @Header("interface") String httpProtocol, @Header("p_version") String pVersion, @Body byte[] body);

    @POST
    Call<ResponseData> exec(@Url String url, @Header("interface") String httpProtocol, @Body byte[] body);
  }
}
