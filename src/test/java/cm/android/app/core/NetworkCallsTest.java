package cm.android.app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Converter;
import retrofit2.Response;

import cm.android.app.core.net2.HttpClientFactory;
import cm.android.app.core.net2.NetworkCalls;
import cm.android.app.core.net2.ResponseCallback;
import cm.android.app.core.net2.ResponseData;
import cm.android.app.core.net2.TextPlainConverterFactory;
import cm.android.app.core.protocol.Protocol;
import cm.android.app.mdm.MdmUtil;
import cm.android.common.http.RetryInterceptor;

@RunWith(RobolectricTestRunner.class)
public class NetworkCallsTest {
  private final MockWebServer server = new MockWebServer();
  private Application app;

  /** Runs main-looper work (where Retrofit delivers callbacks) until ref is set, at most 10 s. */
  public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
    for (int i = 0; i < 2000 && ref.get() == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (ref.get() == null) {
        Thread.sleep(5);
      }
    }
    assertNotNull("no callback", ref.get());
    return ref.get();
  }

  /** A debug build pointed at the local server. */
  public static void pointAt(MockWebServer server) {
    RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    assertTrue(MdmUtil.saveDebugUrl(server.url("/").toString()));
  }

  @Before
  public void setUp() throws IOException {
    app = RuntimeEnvironment.getApplication();
    server.start();
    pointAt(server);
  }

  @After
  public void tearDown() throws IOException {
    server.shutdown();
  }

  private static class Recorder extends ResponseCallback {
    final AtomicReference<Object[]> got = new AtomicReference<>();

    @Override
    protected void onApiSuccess(Response<ResponseData> resp, JSONObject response) {
      got.set(new Object[] {"success", resp, response});
    }

    @Override
    protected void onApiError(Throwable e, Response<ResponseData> resp, JSONObject response) {
      got.set(new Object[] {"error", resp, response});
    }
  }

  private Object[] send(MockResponse... replies) throws InterruptedException {
    for (MockResponse reply : replies) {
      server.enqueue(reply);
    }
    Map<String, Object> params = new HashMap<>();
    params.put("phone", "13800000000");
    Recorder callback = new Recorder();
    NetworkCalls.sendRequest(Protocol.ProtocolType.TYPE_CHECK_UPGRADE, params, callback);
    return await(callback.got);
  }

  @Test
  public void sendRequestPostsProtocolAndDeliversReply() throws Exception {
    Object[] ok = send(new MockResponse().setBody("{\"code\":0,\"data\":\"x\"}"));
    RecordedRequest request = server.takeRequest();
    PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
    assertEquals("POST /analysis HTTP/1.1", request.getRequestLine());
    assertEquals("16", request.getHeader("interface"));
    assertEquals(String.valueOf(info.versionCode), request.getHeader("version_code"));
    assertEquals(String.valueOf(info.versionCode), request.getHeader("versionCode"));
    assertEquals("komect.aqb.mdmstu.parent_" + info.versionName, request.getHeader("User-Agent"));
    assertEquals("text/plain; charset=UTF-8", request.getHeader("Content-Type"));
    assertEquals("13800000000", new JSONObject(request.getBody().readUtf8()).getString("phone"));
    assertEquals("success", ok[0]);
    assertEquals("x", ((JSONObject) ok[2]).getString("data"));

    Object[] refused = send(new MockResponse().setBody("{\"code\":5}"));
    assertEquals("error", refused[0]);
    assertEquals(5, ((JSONObject) refused[2]).getInt("code"));

    MockResponse serverError = new MockResponse().setResponseCode(500);
    Object[] status = send(serverError);
    assertEquals("error", status[0]);
    assertNull(status[1]);

    Object[] garbled = send(new MockResponse().setBody("not json"));
    assertEquals("error", garbled[0]);
    assertNotNull(garbled[1]);
    assertNull(garbled[2]);
  }

  @Test
  public void retryInterceptorRetriesTwiceThenFails() throws Exception {
    OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(false)
      .addInterceptor(new RetryInterceptor(2)).build();
    Request request = new Request.Builder().url(server.url("/a")).build();
    for (int i = 0; i < 3; i++) {
      server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
    }
    try {
      client.newCall(request).execute();
      fail("three broken attempts must fail");
    } catch (IOException expected) {
      assertEquals(3, server.getRequestCount());
    }
    server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
    server.enqueue(new MockResponse().setResponseCode(503));
    assertEquals(503, client.newCall(request).execute().code());
    assertEquals(5, server.getRequestCount());
  }

  @Test
  public void hostnameVerifierChecksTheHostInEveryBuild() {
    SSLSession unverified = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {SSLSession.class}, new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
          throw new SSLPeerUnverifiedException("no peer certificate");
        }
      });
    HostnameVerifier verifier = new HttpClientFactory.SslHostnameVerifier();
    assertFalse(verifier.verify("any.host", unverified));
    app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    assertFalse(verifier.verify("any.host", unverified));
  }

  @SuppressWarnings("unchecked")
  @Test
  public void textPlainConverterSendsBytesAndReadsResponseData() throws Exception {
    TextPlainConverterFactory factory = new TextPlainConverterFactory();
    Annotation[] none = new Annotation[0];
    Converter<Object, RequestBody> toBody =
      (Converter<Object, RequestBody>) factory.requestBodyConverter(byte[].class, none, none, null);
    RequestBody body = toBody.convert("{}".getBytes("UTF-8"));
    Buffer sink = new Buffer();
    body.writeTo(sink);
    assertEquals("text/plain; charset=UTF-8", body.contentType().toString());
    assertEquals("{}", sink.readUtf8());
    try {
      toBody.convert("{}");
      fail("only byte[] bodies are sent");
    } catch (ClassCastException expected) {
    }
    Converter<ResponseBody, ?> fromBody = factory.responseBodyConverter(ResponseData.class, none, null);
    assertArrayEquals("ok".getBytes("UTF-8"), ((ResponseData) fromBody.convert(ResponseBody.create(null, "ok"))).body);
    assertArrayEquals(new byte[0], ((ResponseData) fromBody.convert(ResponseBody.create(null, ""))).body);
  }
}
