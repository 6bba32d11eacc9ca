package cm.android.app.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.facebook.react.bridge.Callback;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cm.android.app.core.NetworkCallsTest;
import cm.android.unifyauth.AuthCodeMessages;
import cm.react.module.NativeUtilModule;

/** The sign-in jobs as the React side calls them through NativeUtilModule. */
@RunWith(RobolectricTestRunner.class)
public class UnifyAuthBridgeTest {
  private final MockWebServer server = new MockWebServer();
  private final NativeUtilModule module = new NativeUtilModule(null);

  @Before
  public void setUp() throws IOException {
    server.start();
    NetworkCallsTest.pointAt(server);
    AuthnHelper.signIn("tok-1", "13800000000");
  }

  @After
  public void tearDown() throws IOException {
    AuthnHelper.signIn(null, null);
    server.shutdown();
  }

  private String call(String clientType) throws InterruptedException {
    final AtomicReference<Object> got = new AtomicReference<>();
    Callback callback = new Callback() {
      @Override
      public void invoke(Object... args) {
        got.set(args[0]);
      }
    };
    if (clientType == null) {
      module.getPhoneNumber(callback);
    } else {
      module.unifyAuth(clientType, callback);
    }
    return (String) NetworkCallsTest.await(got);
  }

  private static int returnCode(String answer) throws Exception {
    return new JSONObject(answer).getInt("returnCode");
  }

  private static void dropNetwork() {
    ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
      .getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(manager).setActiveNetworkInfo(null);
  }

  @Test
  public void unifyAuthExchangesSdkTokenWithServer() throws Exception {
    server.enqueue(new MockResponse().setBody("{\"code\":0,\"userId\":\"u1\"}"));
    assertEquals("u1", new JSONObject(call("1")).getString("userId"));
    RecordedRequest request = server.takeRequest();
    assertEquals("/analysis", request.getPath());
    assertEquals("2", request.getHeader("interface"));
    JSONObject sent = new JSONObject(request.getBody().readUtf8());
    assertEquals("tok-1", sent.getString("access_token"));
    assertEquals("v1", sent.getString("parent_version"));
    assertEquals("v2", sent.getString("sso_version"));
    assertEquals("1", sent.getString("client_type"));

    // Code 2 is handed on and clears the SDK session, so the next request fails in the SDK.
    server.enqueue(new MockResponse().setBody("{\"code\":2}"));
    assertEquals(2, new JSONObject(call("2")).getInt("code"));
    JSONObject failure = new JSONObject(call("1"));
    assertEquals(102103, failure.getInt("returnCode"));
    assertEquals(AuthCodeMessages.getMessage(102103), failure.getString("returnMessage"));
    assertEquals(2, server.getRequestCount());
  }

  @Test
  public void unifyAuthRefusals() throws Exception {
    AuthnHelper.signIn("", "13800000000");
    assertEquals(AuthCodeMessages.CODE_LOGIN_FAILED, returnCode(call("1")));
    assertEquals(301, returnCode(call("3")));
    dropNetwork();
    assertEquals(202, returnCode(call("1")));
    assertEquals(0, server.getRequestCount());
  }

  @Test
  public void getPhoneNumberHandsOutSecurityPhone() throws Exception {
    assertEquals("13800000000", call(null));
    AuthnHelper.signIn(null, null);
    assertEquals("", call(null));
    dropNetwork();
    assertEquals(202, returnCode(call(null)));
  }
}
