/*
 * Wraps one shared Apache DefaultHttpClient in a lazily created singleton, with a thread-safe
 * pooled connection manager, only the http scheme on port 80, UTF-8 charsets, 60 s connect and
 * socket timeouts, a retry handler and request/response interceptors. JSON posts and encrypted
 * GETs go through executeRequest, which sets a socket timeout per request and returns the body on
 * 200 or an error JSON from buildJsonResponse otherwise. uploadImage and getBitmapFromServer call
 * the client directly and handle failures themselves. getHttpClient returns null until getInstance
 * has run once.
 */
package com.garvotia.tools.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garvotia.tools.encrypt.DesEncrypter;
import com.garvotia.tools.json.AppResponseF;
import com.garvotia.tools.json.JacksonMapper;
import com.garvotia.tools.log.LogTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Http交互类，目前用于和服务器进行数据交互
 */
public class HttpUtil {

	/**
	 * Shared by all callers; it is assigned only inside getInstance.
	 */
	private static HttpClient httpClient = null;

	public static HttpUtil httpUtil = null;

	private HttpUtil() {
	}

	/**
	 * Synchronized so that concurrent first calls build only one client.
	 */
	public static synchronized com.garvotia.tools.http.HttpUtil getInstance() {
		if (httpUtil == null) {
			httpUtil = new HttpUtil();
			HttpRequestRetryHandler myRetryHandler = new RetryHandler();
			HttpRequestInterceptor myRequestInterceptor = new RequestInterceptor();
			HttpResponseInterceptor myResponseInterceptor = new ResponseInterceptor();
			HttpParams parameter = new BasicHttpParams();
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			ClientConnectionManager cm;
			cm = new ThreadSafeClientConnManager(parameter, schemeRegistry);
			// Caps the pool at 200 connections across all routes.
			ConnManagerParams.setMaxTotalConnections(parameter, 200);
			httpClient = new DefaultHttpClient(cm, parameter);
			((DefaultHttpClient) httpClient).getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			((DefaultHttpClient) httpClient).getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,
					"utf-8");
			((DefaultHttpClient) httpClient).getParams().setParameter("http.protocol.element-charset",
					"utf-8");
			((DefaultHttpClient) httpClient).getParams()
					.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			((DefaultHttpClient) httpClient).getParams()
					.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			((DefaultHttpClient) httpClient).setHttpRequestRetryHandler(myRetryHandler);
			((DefaultHttpClient) httpClient).addRequestInterceptor(myRequestInterceptor);
			((DefaultHttpClient) httpClient).addResponseInterceptor(myResponseInterceptor);
		}
		return httpUtil;
	}

	/**
	 * 发送http请求 格式为 {key1:'',key2:''}
	 * 
	 * @param uri
	 *            访问的服务请求地址
	 * @param json
	 *            传入json字符串
	 * @return json格式的服务器返回字符串
	 */
	public String postJson(String uri, String json) {
		// Uses a 30000 ms socket timeout for the response.
		return postJsonBody(uri, json, 30000);
	}

	/**
	 * 带超时时间的
	 */
	public String postJsonWithTimeOut(String uri, String json, int time) {
		return postJsonBody(uri, json, time);
	}

	private String postJsonBody(String uri, String json, int time) {
		HttpPost method = new HttpPost(uri);
		StringEntity s = null;
		try {
			s = new StringEntity(json, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Replaces the content type set by the StringEntity constructor with an explicit JSON
		// type.
		s.setContentType("application/json;charset=utf-8");
		method.setEntity(s);
		return executeRequest(method, false, time);

	}

	/**
	 * get请求，数据加密后作为jsData参数发送
	 */
	public String getRequest(String uri, String getdata) {
		LogTools.debug("getRequesturi" + uri + getdata);
		StringBuffer urlsb = new StringBuffer();
		urlsb.append(uri);
		// The DES-encrypted payload is appended directly as the jsData query value.
		urlsb.append("?jsData=");
		String data = DesEncrypter.encrypt(getdata);
		urlsb.append(data);
		HttpGet method = new HttpGet(urlsb.toString());
		// Uses a 600000 ms (ten minute) socket timeout, and true so that the reply is decrypted.
		return executeRequest(method, true, 600000);
	}

	private String executeRequest(HttpUriRequest request, boolean isencrypt, int timeout) {
		String res = null;
		HttpResponse httpResponse = null;
		// Overrides the client's 60000 ms read timeout for this request only; the connect timeout
		// stays at 60000 ms.
		request.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
		try {
			httpResponse = getHttpClient().execute(request);
			int statusCode;
			// Only 200 counts as success; any other status, such as 404, becomes error code 407
			// with the status appended to the message.
			if ((statusCode = httpResponse.getStatusLine().getStatusCode()) == HttpStatus.SC_OK) {
				res = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			} else {
				res = buildJsonResponse("407",
						"无法连接服务器，请稍后重试" + httpResponse.getStatusLine().getStatusCode(), isencrypt);
			}
		} catch (ClientProtocolException e) {
			LogTools.debug("ClientProtocolException" + e.getStackTrace());
			res = buildJsonResponse("408", "无法连接服务器，请稍后重试", isencrypt);
		} catch (IOException e) {
			e.printStackTrace();
			String stateCode = "409";
			// Socket timeouts and socket errors map to 408; any other IOException keeps 409.
			if (e instanceof SocketTimeoutException || e instanceof SocketException) {
				stateCode = "408";
			}
			res = buildJsonResponse(stateCode, "连接服务器超时，请稍后重试", isencrypt);

		} finally {
			// Runs on success as well, which is harmless because the body is already read into
			// res.
			request.abort();
		}

		LogTools.debug("res1" + res);
		// The error JSON was encrypted by buildJsonResponse with the same flag, so decrypting
		// covers both server replies and locally built errors.
		if (isencrypt) {
			LogTools.debug("DesEncrypter.decrypt(res)" + DesEncrypter.decrypt(res));
			return DesEncrypter.decrypt(res);
		}
		LogTools.debug("res" + res);
		return res;
	}

	/**
	 * 构造http请求失败实体
	 * 
	 * @param isencrypt
	 *            判断是否数据是否加密 ，true:是 ；false:否
	 */
	private static String buildJsonResponse(String errorcode, String message, boolean isencrypt) {
		// Writes the same code into status and code, and the same text into three message fields.
		AppResponseF responseF = new AppResponseF();
		responseF.setStatus(errorcode);
		responseF.setErrorInfo(message);
		responseF.setCode(errorcode);
		responseF.setErrorMsg(message);
		responseF.setMessage(message);
		String jsonstring = JacksonMapper.object2json(responseF);
		if (isencrypt)
			return DesEncrypter.encrypt(jsonstring);
		return jsonstring;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * 上传文件
	 * 
	 * @param headerparams
	 *            头部参数
	 */
	public String uploadImage(String uri, String filepath, Map<String, String> headerparams) {
		String res = null;
		HttpResponse httpResponse = null;
		File file = new File(filepath);
		if (!file.exists()) {
			Log.i("jamie", "file not exists");
			// A missing file returns code "1" without any network call.
			return buildJsonResponse("1", "文件不存在", false);
		}
		HttpPost method = new HttpPost(uri);
		// Sends the whole file as the raw body with the binary/octet-stream type.
		FileEntity entity = new FileEntity(file, "binary/octet-stream");
		method.setEntity(entity);
		if (headerparams != null) {
			for (Map.Entry<String, String> entry : headerparams.entrySet()) {
				// setHeader replaces any header already present with the same name.
				method.setHeader(entry.getKey(), entry.getValue());
			}
		}
		try {
			httpResponse = getHttpClient().execute(method);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			System.out.println("statusCode-------------" + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				res = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				LogTools.debug(res);
			} else {
				res = buildJsonResponse("408", "无法连接服务器，请稍后重试" + httpResponse.getStatusLine().getStatusCode(),
						false);
				// Aborting releases the connection, since the unread body would otherwise hold it.
				method.abort();
			}
		} catch (ClientProtocolException e) {
			// Failures here use code "1" and are never encrypted; the client's default timeouts
			// apply because no per-request value is set.
			res = buildJsonResponse("1", "无法连接服务器，请稍后重试", false);
		} catch (IOException e) {
			res = buildJsonResponse("1", "无法连接服务器，请稍后重试", false);
		}
		LogTools.debug(res);
		return res;

	}

	/**
	 * 从服务器获取图片
	 */
	public Bitmap getBitmapFromServer(String getUri) {
		Bitmap bitmap = null;
		HttpGet get = new HttpGet(getUri);
		HttpClient httpClient = getHttpClient();
		HttpResponse httpResponse;
		try {
			// The status code is not examined; any body is handed to the decoder, and decodeStream
			// yields null for data that is not an image.
			httpResponse = httpClient.execute(get);
			HttpEntity entity = httpResponse.getEntity();
			InputStream in;
			in = entity.getContent();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				// Closes the stream even when decoding throws.
				in.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;

	}

}
