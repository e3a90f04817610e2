package renvitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads data from an URL using HttpClient
 */
public class HttpFetcher {

	private ConfigCallback callback;
	private String url;
	
	public HttpFetcher(String url, ConfigCallback callback) {
		this.callback = callback;
		this.url = url;
	}

	static String getUrl(HttpFetcher fetcher) {
		return fetcher.url;
	}

	static ConfigCallback getCallback(HttpFetcher fetcher) {
		return fetcher.callback;
	}

	static String fetch(String url) throws Exception {
		return fetchContent(url);
	}
	
	public void start(){
        new FetchTask(this).execute(new Void[0]);
	}
	
	private static String fetchContent(String url) throws Exception {
		HttpResponse response = executeRequest(new HttpGet(url));
		return readResponse(response);
	}
	
	private static HttpResponse executeRequest(HttpUriRequest httpUriRequest) throws IOException{
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(stringTable[1], 10000);
		client.getParams().setParameter(stringTable[0], 20000);

		HttpResponse response = client.execute(httpUriRequest);
		if (AdManager.mode == 0){
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				throw new IOException(stringTable[3] + response.getStatusLine().getStatusCode());
			}
		}
		return response;
		
	}
	
	private static String readResponse(HttpResponse response) throws IOException{
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
				.getContent(), stringTable[2]));
		StringBuilder builder = new StringBuilder();
		String strLine = null;
		while ((strLine = reader.readLine()) != null) {
			builder.append(strLine);
		}
		return builder.toString();
	}

	private static final String[] stringTable;
	static {
		// Decodes the obfuscated string table from two segments
		String[] keys = {"", ""};
		char[] firstLengths = {'\u0013', '\u0005'};
		String[] table = new String[4];
		int count = 0;
		for (int segment = 0; segment < keys.length; segment++) {
			String key = keys[segment];
			int start = 0;
			int chunkLength = firstLengths[segment];
			if (key.isEmpty()) {
				java.util.Arrays.fill(table, count, table.length, "");
			} else while (true) {
				char[] chars = key.substring(start, start + chunkLength).toCharArray();
				for (int i = 0; chars.length > i; i++) {
					switch (i % 7) {
						case 0: chars[i] = (char) ((int) chars[i] ^ 28); break;
						case 1: chars[i] = (char) ((int) chars[i] ^ 80); break;
						case 2: chars[i] = (char) ((int) chars[i] ^ 51); break;
						case 3: chars[i] = (char) ((int) chars[i] ^ 78); break;
						case 4: chars[i] = (char) ((int) chars[i] ^ 37); break;
						case 5: chars[i] = (char) ((int) chars[i] ^ 110); break;
						default: chars[i] = (char) ((int) chars[i] ^ 121); break;
					}
				}
				table[count++] = new String(chars).intern();
				start += chunkLength;
				if (start >= key.length()) {
					break;
				}
				chunkLength = key.charAt(start);
				start++;
			}
		}
		stringTable = table;
	}
	
}
