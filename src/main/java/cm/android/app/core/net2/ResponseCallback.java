/*
 * Decodes the response bytes as a JSON object and dispatches on its code field. A code of 0 goes
 * to onApiSuccess, and any other value goes to onApiError with the parsed object. Unparseable
 * bodies and transport failures also reach onApiError, while canceled calls are only logged.
 */
package cm.android.app.core.net2;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import cm.java.util.JsonUtils;

/**
 * 解析返回的json，code为0时回调成功，否则回调失败
 */
public class ResponseCallback extends BaseCallback {
  private static final Logger logger = LoggerFactory.getLogger("net");

  @Override
  protected final void onBody(Response<ResponseData> resp, ResponseData body) {
    logger.debug("onSuccess:responseData = {}", new String(body.body));
    JSONObject response = null;
    try {
      response = new JSONObject(new String(body.body));
    } catch (JSONException e) {
      logger.error(e.getMessage(), e);
      // A body that is not a JSON object is reported as code 1 with a null response object.
      onApiError(new Exception("code = 1"), resp, null);
      return;
    }
    int code = JsonUtils.getInt(response, "code");
    logger.info("onSuccess:code = {}", code);
    if (code == 0) {
      onApiSuccess(resp, response);
    } else {
      onApiError(new Exception("code = " + code), resp, response);
    }
  }

  @Override
  public final void onFailure(Call<ResponseData> call, Throwable e) {
    // The base class logs the failure first. Canceled calls then return early, so a cancellation
    // never reaches onApiError.
    super.onFailure(call, e);
    if (call.isCanceled()) {
      logger.info("call({}).isCanceled:{}", call, this);
      return;
    }
    // Transport errors, including the non-2xx statuses that BaseCallback routes here, arrive with
    // both resp and response null.
    onApiError(e, null, null);
  }

  protected void onApiError(Throwable e, Response<ResponseData> resp, JSONObject response) {}

  protected void onApiSuccess(Response<ResponseData> resp, JSONObject response) {}
}
