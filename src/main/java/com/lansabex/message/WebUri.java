package com.lansabex.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 统一资源定位符: scheme://host:port/path?query
 * <p>
 * 不同的资源标指向网页上不同的资源:
 * <ul>
 * <li>http - html/js/css</li>
 * <li>https - html/js/css[SSL,更安全]</li>
 * <li>mailto - 某个邮箱发送邮件[mail]</li>
 * <li>ms-help - microsoft 帮助文档</li>
 * <li>qq, alipay, whatsapp, skype, face book, linkedin, twitter ...</li>
 * </ul>
 */
public interface WebUri {

	/**
	 * scheme, eg:https or http
	 * <p>
	 * current brower an network protocol, Is this the specification of our
	 * access to resources designed is:
	 * </p>
	 * <ul>
	 * <li>RFC3986 - http/https URI</li>
	 * <li>RFC6068 - mail:xxxxx@163.com</li>
	 * </ul>
	 * 
	 * @return the scheme
	 */
	public String getScheme();

	/**
	 * host maybe is ip
	 * 
	 * @return host or ipv4/ipv6
	 */
	public String getHost();

	/**
	 * context path default equals "/"
	 * 
	 * @return context path of path
	 */
	public String getPath();

	/**
	 * 
	 * @return port number , such as 80, 443 or others
	 */
	public int getPort();

	/**
	 * @return the query parameter String,>=:param1=value1&param2=value2&param3=value3...
	 */
	public String getQuery();

	/**
	 * web uri decoder factory, it's delegate android uri
	 */
	public final static class WebUriFactory {

		/**
		 * Resolved by name at run time in parse, so parsing works only where this class and its
		 * static parse(String) are present.
		 */
		static String ANDROID_URI_CLASS_NAME = "com.example.web.android.AndroidUri";

		public static String toUriString(WebUri webUri) {
			if (webUri == null) {
				return "";
			}
			StringBuffer sb = new StringBuffer();
			sb.append(webUri.getScheme()).append("://").append(webUri.getHost()).append(":").append(webUri.getPort())
					.append("/").append(webUri.getPath());
			return sb.toString();
		}

		/**
		 * Returns null, rather than throwing, when the class or method is missing or the call
		 * fails.
		 */
		public static WebUri parse(String uriString) {
			WebUri webUri = null;
			try {
				Class<?> clazz = Class.forName(ANDROID_URI_CLASS_NAME);
				Method method = clazz.getDeclaredMethod("parse", String.class);
				// The receiver is null, so the target parse must be static.
				webUri = (WebUri) method.invoke(null, uriString);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return webUri;
		}

		/**
		 * from JsonObject create an web uri
		 * 
		 * @param element
		 * @return
		 */
		public static WebUri fromJson(JsonObject element) {
			// scheme and host are required; a missing one makes get return null and the next call
			// fail. port, path and query are optional.
			StringBuffer sb = new StringBuffer();
			JsonElement scheme = element.get("scheme");
			sb.append(scheme.getAsString());
			sb.append("://");

			JsonElement host = element.get("host");
			sb.append(host.getAsString());

			JsonElement port = element.get("port");
			if (port != null) {
				int portNumber = port.getAsInt();
				sb.append(":");
				sb.append(portNumber);
			}

			JsonElement path = element.get("path");
			if (path != null) {
				sb.append("/");
				sb.append(path.getAsString());
			}

			JsonElement query = element.get("query");
			if (query != null) {
				// query must be a JSON object whose values read as strings; keys and values are
				// appended without encoding.
				JsonObject queryObject = query.getAsJsonObject();
				StringBuffer qb = new StringBuffer();
				qb.append("?");
				Set<Entry<String, JsonElement>> entries = queryObject.entrySet();
				for (Entry<String, JsonElement> entry : entries) {
					String key = entry.getKey();
					String value = entry.getValue().getAsString();
					qb.append(key);
					qb.append("=");
					qb.append(value);
					qb.append("&");
				}

				// Removes the trailing "&". With an empty object this removes the "?" instead, so
				// nothing is added. Example: {"a":"1","b":"2"} gives "?a=1&b=2".
				qb.deleteCharAt(qb.length() - 1);
				sb.append(qb);
			}

			// The result depends on parse, so it can be null.
			return WebUriFactory.parse(sb.toString());
		}
	}
}
