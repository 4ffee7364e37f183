/*
 * Carries the metrics of one recommendation run: method, match counts, min, average and max
 * relevance, duration, and the ranked apps. send posts them on a background thread as JSON in a
 * "report" form field. All values come from the constructor, and each AppRank contributes its id,
 * its rank and the number of its concepts. The HTTP response is read to the end and the stream is
 * then closed.
 */
package com.rennenia.applib.recom;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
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

public class RecomReport extends AsyncTask<Void, Void, Void> {

	private final String report_link = "http://reports.example/mobile/recom_report.php";

	private int found_to_rank;
	private int found_not_installed;
	private float maxRelev;
	private float avgRelev;
	private float minRelev;
	private long duration;
	private int method;
	/**
	 * This initial list is replaced by the constructor argument, which may be null; doInBackground
	 * checks for that.
	 */
	private LinkedList<AppRank> appRank = new LinkedList<AppRank>();
	private static String USER_AGENT = "APPLIB/APPS 4 YOU";

	/**
	 * Parameters arrive in a different order from the fields: duration comes before maxR, avgR and
	 * minR, and the app list comes last.
	 */
	public RecomReport(int method, int found_to_rank,
			int found_not_installed, long duration, float maxR, float avgR,
			float minR,LinkedList<AppRank> appRank) {
		this.method = method;
		this.found_to_rank = found_to_rank;
		this.found_not_installed = found_not_installed;
		this.duration = duration;
		this.maxRelev = maxR;
		this.avgRelev = avgR;
		this.minRelev = minR;
		this.appRank = appRank;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject json = new JSONObject();
			JSONObject json_report = new JSONObject();
			JSONArray json_rank_apps = new JSONArray();
			json_report.put("Method", method);
			// The "Matching" key carries found_to_rank.
			json_report.put("Matching", found_to_rank);
			json_report.put("NotInstalled", found_not_installed);
			// Float values widen to double in JSONObject.put, and a NaN or infinite value throws
			// JSONException, so nothing is posted.
			json_report.put("MinRelev", minRelev);
			json_report.put("AvgRelev", avgRelev);
			json_report.put("MaxRelev", maxRelev);
			json_report.put("Duration", duration);
			// AppsRanks is included only when the list is non-null and non-empty.
			if (appRank != null && appRank.size() > 0) {
				for (AppRank rank : appRank) {
					JSONObject rank_app = new JSONObject();
					rank_app.put("AppId", rank.appId);
					rank_app.put("Rank", rank.rank);
					// MatchCnt counts the entries in the app's concept map and does not sum their
					// relevances.
					rank_app.put("MatchCnt", rank.concepts.size());
					json_rank_apps.put(rank_app);
				}
				json_report.put("AppsRanks", json_rank_apps);
			}

			json.put("report", json_report);

			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(report_link);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
			nvps.add(new BasicNameValuePair("report", json.toString()));
			post.setEntity(new UrlEncodedFormEntity(nvps));

			client.getParams().setParameter("http.useragent", USER_AGENT);

			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();

			// Reads the response the same way as ActionReport: ISO-8859-1, an 8-char buffer and a
			// newline per line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			in.close();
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
	 * Starts the task every time it is called, even with no ranked apps; AsyncTask allows only one
	 * execute per instance, so a second call throws IllegalStateException.
	 */
	public void send() {
		this.execute();
	}
}
