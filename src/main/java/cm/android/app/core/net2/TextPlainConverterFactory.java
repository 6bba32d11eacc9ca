/*
 * Retrofit converter factory that claims every request and response type. Request bodies are cast
 * to byte[] and sent as text/plain UTF-8. Response bodies are read fully into a ResponseData
 * holding the raw bytes.
 */
package cm.android.app.core.net2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 请求体按text/plain发送byte[]，响应体读成ResponseData
 */
public class TextPlainConverterFactory extends Converter.Factory {
  private static final Logger logger = LoggerFactory.getLogger("net");
  public static final MediaType TEXT_PLAIN = MediaType.parse("text/plain; charset=UTF-8");

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // This converter is returned for any parameter type, so every @Body passed through HttpApi
    // must be a byte[]; any other type fails the cast when the request is converted.
    return new RequestBodyConverter<>();
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    return new ResponseBodyConverter<>();
  }

  private final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
    @Override
    public RequestBody convert(T value) throws IOException {
      return toRequestBody(value);
    }

    public RequestBody toRequestBody(T value) throws IOException {
      return RequestBody.create(TEXT_PLAIN, (byte[]) value);
    }
  }

  private final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    @Override
    public T convert(ResponseBody value) throws IOException {
      return parseBody(value);
    }

    public T parseBody(ResponseBody response) throws IOException {
      ResponseData data = new ResponseData();
      // bytes() reads the whole body into memory and closes it.
      data.body = response.bytes();
      if (data.body == null) {
        throw new IOException("response.body = null");
      }
      // The unchecked cast relies on HttpApi methods declaring Call<ResponseData>; the requested
      // type is never checked.
      return (T) data;
    }
  }
}
