package com.rennenia.applib.recom;

import java.util.HashMap;

public class AppRank {

	int AppId;
	float rank;

	HashMap<String, Float> contepts;

	public AppRank(int appId) {
		this.AppId = appId;
		contepts = new HashMap<String, Float>();
	}
}
