/*
 * Sends blocking HTTP GET or POST requests through a client obtained from DYHttpRequest for the
 * current activity. It packs the status code and body bytes into a DYHttpResponse. sendHttpRequest
 * picks the method from a flag and guarantees a non-null data array. Both send methods copy each
 * header map entry onto the request and swallow any exception, which leaves the response's default
 * code and null data.
 */
package com.game.dy.support;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

public class DYHttpConnection {

	/**
	 * header is a raw map whose keys and values are cast to String in the send methods, and body
	 * is used only for POST.
	 */
	public static DYHttpResponse sendHttpRequest(String url, HashMap header, byte[] body, boolean getRequest) {
		
		DYLog.i("test ------ " + url + " " + getRequest);
		
		DYHttpResponse response = null;
		
	    if (getRequest)
	    {
	    	response = sendGetRequest(url, header);
	    }
	    else
	    {
	    	response = sendPostRequest(url, header, body);
	    }
		
	    // A request that threw leaves data null, so an empty array is swapped in and callers can
	    // read its length without a null check.
	    if (response!=null && response.data==null) 
	    {
	    	response.data = new byte[0];
	    }
	    
	    return response;
	    
	}
	
	public static DYHttpResponse sendGetRequest(String url, HashMap header) {
		DYHttpResponse response = new DYHttpResponse();

		try {

			HttpGet request = new HttpGet(url);
			
			if(header != null){
				Set<String> keys = header.keySet();  
				Iterator<String> it = keys.iterator();  

				while (it.hasNext()) {  
				    String key = it.next();  
				    // A value that is not a String makes this cast throw, and the catch below
				    // turns that into a failed response.
				    String value = (String) header.get(key);  
				    request.addHeader(key, value);  
				}
			}

			HttpResponse result = DYHttpRequest.getNewInstance(
					DYSupportActivity.getInstance()).execute(request);

			// The whole body is read into memory first. The status is stored only after this
			// succeeds, so a read failure keeps the default code 400.
			byte[] data = EntityUtils.toByteArray(result.getEntity());

			response.data = data;
			response.code = result.getStatusLine().getStatusCode();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	public static DYHttpResponse sendPostRequest(String url, HashMap header, byte[] body) {

		DYHttpResponse response = new DYHttpResponse();

		try {
			ByteArrayEntity httpEntity = new ByteArrayEntity(body);
			
			HttpPost request = new HttpPost(url);
			request.setEntity(httpEntity);
			
			if(header != null){
				Set<String> keys = header.keySet();  
				Iterator<String> it = keys.iterator();  

				while (it.hasNext()) {  
				    String key = it.next();  
				    String value = (String) header.get(key);  
				    request.addHeader(key, value);  
				}
			}

			HttpResponse result = DYHttpRequest.getNewInstance(
					DYSupportActivity.getInstance()).execute(request);
			
			byte[] data = EntityUtils.toByteArray(result.getEntity());

			response.data = data;
			response.code = result.getStatusLine().getStatusCode();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

}
