/*
 * Holds one app's id, its rank and per-concept relevance weights.
 */
package com.rennenia.applib.recom;

import java.util.HashMap;

public class AppRank {

	int appId;
	float rank;

	HashMap<String, Float> concepts;

	public AppRank(int appId) {
		this.appId = appId;
		concepts = new HashMap<String, Float>();
	}
}
