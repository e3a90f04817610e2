/*
 * Holds request parameters as name-value pairs, added one at a time or flattened from a
 * JSONObject. Nested objects become bracketed names and array elements repeat their parent's name,
 * so {"a":{"b":1},"c":[2,3]} yields a[b]=1, c=2, c=3. A JSONException during flattening is
 * swallowed, keeping the pairs added before it.
 */
package com.main.video.params;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
	ArrayList<NameValuePair> params;
	public RequestParams() {
		params = new ArrayList<NameValuePair>();
	}
	
	public RequestParams(JSONObject obj) {
		params = new ArrayList<NameValuePair>();
	    try {
	      flattenJsonObject(obj, null);
	    } catch (JSONException e) {
	    }
	}
	
	public List<NameValuePair> getParams() {
		return this.params;
	}
	
	public void addParam(String name, String value) {
		this.params.add(new BasicNameValuePair(name, value));
	}
	
	private void flattenJsonArray(JSONArray arr, String str) throws JSONException {
		for (int i = 0, l = arr.length(); i < l; i++) {
		  Object el = arr.get(i);
		  if (el instanceof JSONObject)
			flattenJsonObject((JSONObject) el, str);
		  else if (el instanceof JSONArray)
			flattenJsonArray((JSONArray) el, str);
		  else
			addParam(str, el.toString());
		}
	}
	
	private void flattenJsonObject(final JSONObject obj, String str) throws JSONException {
		// Wraps obj.keys() in an Iterable so the keys can be walked with for-each; the order
		// follows the JSONObject's own key order.
		for (String key : new Iterable<String>() { 
			@Override
			public Iterator<String> iterator() {
				return obj.keys();
			}
		})
		
		{
			Object val = obj.get(key);
			String name = str != null ? str + "[" + key + "]" : key;
			if (val instanceof JSONObject) {
			flattenJsonObject((JSONObject) val, name);
			} else if (val instanceof JSONArray) {
			flattenJsonArray((JSONArray) val, name);
			} else {
			addParam(name, val.toString());
			}
		}
	}
}
