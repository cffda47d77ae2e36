package bd.com.cslsoft.projectsafety.webservice;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts the parameter list form-encoded to the URL off the UI thread, and hands the reply's body
 * to the listener on the UI thread (null when the request fails). Each execute() works on its own
 * copy of the list, so callers may clear and refill it at once, and execute the same manager
 * again. The listener is the one set last when the reply arrives.
 */
public class WebServiceManager {
	private OnResponceTaken listener;
	private String url;
	private List<NameValuePair> paramList;

	public void setOnResponceTakenListener(OnResponceTaken listener) {
		this.listener = listener;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void setParamList(List<NameValuePair> paramList) {
		this.paramList = paramList;
	}

	public void execute() {
		final String postURL = url;
		final List<NameValuePair> params = new ArrayList<NameValuePair>(paramList);

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... param) {
				try {
					return post(postURL, params);
				} catch (Exception e) {
					Log.e("WebServiceManager", "Request to " + postURL + " failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String responce) {
				if (listener != null) {
					listener.takeResponceMessage(responce);
				}
			}
		}.execute();
	}

	private static String post(String postURL, List<NameValuePair> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(postURL).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				reply.write(buffer, 0, read);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
