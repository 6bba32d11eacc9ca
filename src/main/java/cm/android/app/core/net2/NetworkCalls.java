/*
 * Sends protocol requests to the analysis endpoint. The caller's parameters are copied into a
 * fresh map, common parameters are added, and the map is serialized to JSON bytes as the POST
 * body. The protocol code travels in the interface header, and a p_version header is added when
 * the protocol has a label. Each enqueued call is recorded in pendingCalls under its protocol
 * code, so a later request with the same code replaces the earlier entry.
 */
package cm.android.app.core.net2;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

import cm.android.app.core.net2.RetrofitUtil.HttpApi;
import cm.android.app.core.protocol.Protocol.ProtocolType;
import cm.android.app.mdm.MdmUtil;
import cm.android.util.PackageUtil;
import cm.java.util.EmptyUtils;

/**
 * 发送协议请求：协议类型放在header的interface中，参数转成json后作为body
 */

public class NetworkCalls {
  private static final Logger logger = LoggerFactory.getLogger("net");

  private static final Map<String, Call> pendingCalls = PackageUtil.newMap();

  private static Call<ResponseData> buildCall(String url, ProtocolType protocol, Map<String, Object> params) {
    // Copying into a new map keeps addCommonParams from touching the caller's map; null or empty
    // params yield a body holding only the common parameters.
    Map<String, Object> allParams = new ArrayMap<>();
    if (!EmptyUtils.isEmpty(params)) {
      allParams.putAll(params);
    }
    addCommonParams(allParams);
    byte[] body = encodeBody(protocol, allParams);
    HttpApi api = RetrofitUtil.getApi();
    // The label selects the HttpApi overload: with a null or empty label no p_version header is
    // sent.
    if (EmptyUtils.isEmpty(protocol.getLabel())) {
      return api.exec(url, protocol.getCode(), body);
    } else {
      return api.exec(url, protocol.getCode(), protocol.getLabel(), body);
    }
  }

  private static Call<ResponseData> buildDefaultCall(ProtocolType protocol, Map<String, Object> params) {
    return buildCall(MdmUtil.getAnalysisUrl(), protocol, params);
  }

  public static void sendRequest(ProtocolType protocol, Map<String, Object> params, ResponseCallback callback) {
    Call<ResponseData> call = buildDefaultCall(protocol, params);
    pendingCalls.put(protocol.getCode(), call);
    call.enqueue(callback);
  }

  private static byte[] encodeBody(ProtocolType protocol, Map<String, Object> params) {
    String body = JSON.toJSONString(params);
    logger.debug("net:httpProtocol = {},body = {}", protocol, body);
    // getBytes() uses the platform default charset, which on Android is UTF-8, matching the
    // text/plain; charset=UTF-8 media type.
    return body.getBytes();
  }

  public static void addCommonParams(Map<String, Object> allParams) {
  }
}
