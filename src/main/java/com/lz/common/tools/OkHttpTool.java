package com.lz.common.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.melvelin.az.AppUrlStr;
import com.melvelin.az.LzApplication;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpTool {
	
	/**
	 * success means a 2xx response with a body; error_network comes from the connectivity check
	 * before any request is sent; error_request comes from OkHttp's onFailure; error_response
	 * means a non-2xx status; error_result means a 2xx response with a null body.
	 */
	public static enum ResultType
	{
		success,
		error_network,
		error_request,
		error_response,
		error_result
	}
	
	public interface Callback
	{
		/**
		 * url is the resolved request URL in post and startRequest, but the caller's unresolved
		 * url in get. result is the body text, an exception or status message, or a fixed error
		 * text. sign is only non-null on success from a login endpoint whose response has the
		 * header.
		 */
		public void onResult(String url, String result, ResultType resultType, String sign);
	}
	
	/**
	 * Media type for the body that jsonPost sends.
	 */
	public static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED. It returns false
	 * when the ConnectivityManager is missing or when no network is connected. Each network it
	 * checks is printed to stdout before its state is tested.
	 */
	public static boolean isNetworkAvailable(Context context) {
		 //ConnectivityManager是android系统提供的用于管理网络连接的类
		 ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);//获得系统提供的连接服务
		 if (cm == null) {
	            return false;
	        } else {
	        	NetworkInfo[] info = cm.getAllNetworkInfo();//获取网络连接的信息
	            // An empty array skips the loop and falls through to false.
	            if (info.length > 0) {   //判断NetworkInfo数组是否为空
	                for (int i = 0; i < info.length; i++) {  //遍历
	                    System.out.println(i +"===状态==="+info[i].getState());
	                    System.out.println(i +"===类型==="+info[i].getTypeName());
	                    //判断获取到的网络状态是否是CONNECTED状态即已连接
	                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	                        return true;
	                    }
	                }
	            }
	        }
        return false;
	    }
	
	/**
	 * Sends params as a URL-encoded form body. Each value is cast to String, so values must be
	 * Strings; null values are left out.
	 */
	public static <T> void postByJSONParams(JSONObject params, String url, Context context, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();

        // Null or empty params still send a POST, with an empty form body.
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                String value = (String) params.get(key);
                if (value != null) {
                    builder.add(key, value);
                }
            }
        }
        RequestBody body = builder.build();
        OkHttpTool.post(url, body, context, callback);
    }
	
	/**
	 * params must be non-null. The whole object is serialized with toJSONString and sent as the
	 * JSON body.
	 */
	public static <T> void jsonPost(JSONObject params, String url, Context context, Callback callback) {
        RequestBody body = RequestBody.create(params.toJSONString(), JSON);
        OkHttpTool.post(url, body, context, callback);
    }

	public static <T> void post(String url, RequestBody body, Context context, Callback callback) {
    	
       
        // With no connection nothing is sent, and the callback runs synchronously before this
        // method returns.
        if (!isNetworkAvailable(context)) {
        	callback.onResult(url, "网络不好, 请稍后再试", ResultType.error_network, null);
        	return;
		    }
		    String fullUrl;
		    if (url.startsWith("http://") || url.startsWith("https://")) {
		        fullUrl = url;
		    }
		    else {
		        fullUrl = AppUrlStr.server + url;
		    }
        //request的构建
        Request.Builder builder = new Request.Builder();
        if (LzApplication.getInstance().getCurUser() != null 
        		&& LzApplication.getInstance().getCurUser().getSign() != null) {
		        builder.addHeader("sign", LzApplication.getInstance().getCurUser().getSign());
		    }
        // The tag is the caller's unresolved url, while callbacks below report the resolved URL
        // from call.request().
        final Request request = builder.url(fullUrl).post(body).tag(url).build();
        //创建/Call
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        //加入队列 异步操作
        call.enqueue(new okhttp3.Callback() {
            //请求错误回调方法
            @Override
            public void onFailure(Call call, IOException e) {
            	// Reports the full request URL and the IOException message. It covers failures
            	// such as no route, a timeout or a cancel.
            	callback.onResult(call.request().url().toString(), e.getMessage(), ResultType.error_request, null);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                    	String sign = null;
                    	// Only these two login paths capture the returned sign. header() gives
                    	// null if the server sent none.
                    	if (call.request().url().toString().endsWith("/auth/verificationCodeLogin") 
                    			|| call.request().url().toString().endsWith("/auth/appAuthLogin")) {
		                        sign = response.header("sign");
		                    }
                        // string() reads the whole body into memory. It must happen before the
                        // response is closed below.
                        String result =  body.string();
                        callback.onResult(call.request().url().toString(), result, ResultType.success, sign);
                    } else {
                    	callback.onResult(call.request().url().toString(), "返回null", ResultType.error_result, null);
                    }
                }
                else 
                {
                	callback.onResult(call.request().url().toString(), response.message(), ResultType.error_response, null);
                }
                // Closing releases the connection back to the client. It runs after each branch of
                // onResponse.
                response.close();

            }
        });
    }
	
	/**
	 * Example: {a:1, b:2} builds "&a=1&b=2", then the first "&" becomes "?" to give "?a=1&b=2".
	 * Keys and values (by toString()) are appended percent-encoded.
	 */
	public static <T> void jsonGet(JSONObject params, String url, Context context, Callback callback)
	{
		StringBuilder paramsBuilder = new StringBuilder();
        // params must be non-null. Each value is turned into text with toString().
        Set<String> keys = params.keySet();
        Object value;
        for (String key : keys) {
            value = params.get(key);
            if (value != null) {
                paramsBuilder.append("&");
                paramsBuilder.append(Uri.encode(key));
                paramsBuilder.append("=");
                paramsBuilder.append(Uri.encode(value.toString()));
            }
        }
        // If params has entries but every value is null, the builder is still empty, and replace
        // inserts a lone "?", so the URL ends in "?".
        if (!params.isEmpty()) {
            paramsBuilder.replace(0, 1, "?");
        }

        OkHttpTool.get(url + paramsBuilder.toString(), context, callback);

	}

	/**
	 * Works like post but sends a GET, because no method is set on the builder. Results report the
	 * caller's url as given, not the resolved one. Only the verification-code login path captures
	 * the sign header.
	 */
	public static <T> void get(String url, Context context, Callback callback) {

	    if (!isNetworkAvailable(context)) {
		        callback.onResult(url, "网络不好, 请稍后再试", ResultType.error_network, null);
		        return;
		    }
	    String fullUrl;
	    if (url.startsWith("http://") || url.startsWith("https://")) {
	        fullUrl = url;
	    }
	    else {
	        fullUrl = AppUrlStr.server + url;
	    }
        //request的创建
        Request.Builder builder = new Request.Builder();
        if (LzApplication.getInstance().getCurUser() != null 
        		&& LzApplication.getInstance().getCurUser().getSign() != null) {
 	        builder.addHeader("sign", LzApplication.getInstance().getCurUser().getSign());
 	    }
        final Request request = builder.url(fullUrl).tag(url).build();
        //创建/Call
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        //加入队列 异步操作
        call.enqueue(new okhttp3.Callback() {
            //请求错误回调方法
            @Override
            public void onFailure(Call call, IOException e) {
            	callback.onResult(url, e.getMessage(), ResultType.error_request, null);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
            	// The body is fetched before the status check. It is only read when the status is
            	// 2xx.
            	ResponseBody body = response.body();
                if (!response.isSuccessful()) {
                	callback.onResult(url, response.message(), ResultType.error_response, null);
                } else if (body != null) {
                	String sign = null;
                	if (url.endsWith("/auth/verificationCodeLogin")) {
                        sign = response.header("sign");
                    }
                    String result =  body.string();
                    callback.onResult(url, result, ResultType.success, sign);
                }else {
                	callback.onResult(url, "返回null", ResultType.error_result, null);
                }
                response.close();
            }
        });
    }
	
	public static String getFullUrl(String url) {
        String fullUrl;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            fullUrl = url;
        }
        else {
            fullUrl = AppUrlStr.server + url;
        }
        return fullUrl;
    }

    /**
     * Builds a multipart/form-data POST but does not send it; pass the result to startRequest.
     * Null text values and null files are skipped. Unlike post and get, the tag is the resolved
     * URL. The sign header is read now, at build time, not when the request is sent.
     */
    public static Request createMultipartRequest(String url,  Map<String, String> params, Map<String, File> files) {

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String fullUrl = getFullUrl(url);
        if (params != null) {
            Set<String> keys = params.keySet();
            String value;
            for (String key : keys) {
                value = params.get(key);
                if (value != null) builder.addFormDataPart(key, value);
            }
        }
        if (files != null) {
            Set<String> keys = files.keySet();
            File docFile;
            for (String key : keys) {
                docFile = files.get(key);
                // Each file part uses the file's own name as its filename and a media type parsed
                // from FileTool.getMIMEType.
                if (docFile != null)
                    builder.addFormDataPart(key, docFile.getName(), RequestBody.create(MediaType.parse(FileTool.getMIMEType(docFile)), docFile));
            }
        }
        Request.Builder reqBuilder = new Request.Builder();
        if (LzApplication.getInstance().getCurUser() != null
                && LzApplication.getInstance().getCurUser().getSign() != null) {
            reqBuilder.addHeader("sign", LzApplication.getInstance().getCurUser().getSign());
        }
        RequestBody requestBody = builder.build();
        Request request = reqBuilder.url(fullUrl).post(requestBody).tag(fullUrl).build();
        return request;
    }

    /**
     * Sends a prebuilt request, such as one from createMultipartRequest, and handles its response
     * the same way as post.
     */
    public static void startRequest(Request request, Context context, Callback callback) {
        if (!isNetworkAvailable(context)) {
        	// Unlike post and get, no callback is made here, so a caller waiting on onResult gets
        	// nothing when the device is offline.
        	Toast.makeText(context, "网络不好，请稍后再试", Toast.LENGTH_SHORT).show();
        	return;
		}
        //创建/Call
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        //加入队列 异步操作
        call.enqueue(new okhttp3.Callback() {
            //请求错误回调方法
            @Override
            public void onFailure(Call call, IOException e) {
            	callback.onResult(call.request().url().toString(), e.getMessage(), ResultType.error_request, null);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                    	String sign = null;
                    	// Only the verification-code login path captures the sign header here.
                    	if (call.request().url().toString().endsWith("/auth/verificationCodeLogin")) {
		                        sign = response.header("sign");
		                    }
                        String result =  body.string();
                        callback.onResult(call.request().url().toString(), result, ResultType.success, sign);
                    } else {
                    	callback.onResult(call.request().url().toString(), "返回null", ResultType.error_result, null);
                    }
                }
                else
                {
                	callback.onResult(call.request().url().toString(), response.message(), ResultType.error_response, null);
                }
                response.close();
            }
        });
    }
}
