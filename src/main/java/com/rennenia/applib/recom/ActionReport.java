/*
 * Loads pending action records from A4UDatabase when constructed and, once send starts the task,
 * posts them as JSON to a reporting endpoint on a background thread. Each record becomes an object
 * with Method, Action and Package, gathered under report.actions and sent as a single form field.
 * If the server answers with a JSON object whose integer "result" is 1, the task calls
 * A4UDatabase.clearReports. The constructor and doInBackground share the actions array, so the
 * records sent are exactly the ones read at construction.
 */
package com.rennenia.applib.recom;

import android.content.Context;
import android.os.AsyncTask;

import com.rennenia.applib.a4u.A4UDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionReport extends AsyncTask<Void, Void, Void> {

	private final String report_link = "http://reports.example/mobile/action_report.php";

	private Context mContext;
	private Action[] actions;
	private static String USER_AGENT = "APPLIB/APPS 4 YOU";

	public ActionReport(Context context) {
		mContext = context;
		// The array is fetched once here, so send's emptiness check and doInBackground both see
		// the same set of records.
		actions = A4UDatabase.getActionReport(mContext);
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		JSONObject json_result = null;
		try {
			JSONObject json = new JSONObject();
			JSONObject json_report = new JSONObject();
			JSONArray json_actions = new JSONArray();
			
			// With null or empty actions the "actions" key is left out, giving {"report":{}}; send
			// never starts the task in that case.
			if (actions != null && actions.length > 0) {
				for (Action action : actions) {
					JSONObject p = new JSONObject();
					p.put("Method", action.method);
					p.put("Action", action.action);
					p.put("Package", action.packa);
					json_actions.put(p);
				}
				json_report.put("actions", json_actions);
			}
			json.put("report", json_report);

			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(report_link);
			// The whole JSON payload travels as one form field named "report", URL-encoded by
			// UrlEncodedFormEntity.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
			nvps.add(new BasicNameValuePair("report", json.toString()));
			post.setEntity(new UrlEncodedFormEntity(nvps));

			client.getParams().setParameter("http.useragent", USER_AGENT);

			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();

			// The body is decoded as ISO-8859-1 through an 8-char buffer, and a newline is
			// appended to each line; the JSON parser treats those newlines as whitespace.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			in.close();
			String json_string = sb.toString();

			// A body that is not a JSON object throws JSONException, which the first catch
			// absorbs, so nothing is cleared.
			json_result = new JSONObject(json_string);
			
			if (json_result != null) {
				// Only an integer result of 1 clears the stored reports; a missing key or any
				// other value leaves them stored.
				if (json_result.has("result") && json_result.getInt("result") == 1) {
					A4UDatabase.clearReports(mContext);
				}
			}
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * AsyncTask.execute may run only once per instance, so a second send on the same object with
	 * actions present throws IllegalStateException.
	 */
	public void send() {
		if (actions != null && actions.length > 0) {
			this.execute();
		}
	}
}
