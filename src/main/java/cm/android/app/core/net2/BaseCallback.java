/*
 * Retrofit callback base that turns non-2xx HTTP responses into failures and hands successful
 * bodies to the onBody hook. Every failure is logged with the request's interface header, so the
 * failing protocol can be identified.
 */
package cm.android.app.core.net2;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 处理http错误，成功时交给onBody处理
 */
public abstract class BaseCallback implements Callback<ResponseData> {
  private static final Logger logger = LoggerFactory.getLogger("net");

  @Override
  public void onResponse(Call<ResponseData> call, Response<ResponseData> resp) {
    // A non-2xx status such as 500 goes through onFailure as an IOException carrying the code, so
    // subclasses see one error path.
    if (!resp.isSuccessful()) {
      onFailure(call, new IOException("code = " + resp.code()));
      return;
    }
    onBody(resp, resp.body());
    logger.info("onSuccess");
  }

  @Override
  public void onFailure(Call<ResponseData> call, Throwable e) {
    String requestHeader = call.request().header("interface");
    logger.error("onFailure:interface = " + requestHeader, e);
  }

  protected void onBody(Response<ResponseData> resp, ResponseData body) {
  }
}
