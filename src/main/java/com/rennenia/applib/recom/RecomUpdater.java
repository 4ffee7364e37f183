/*
 * Background job that refreshes a local recommendation catalog and picks apps to suggest from the
 * user's installed apps. A run first pulls new catalog apps and their concept phrases from the
 * server into the local database. It then lists non-system apps newest first and takes a selection
 * strategy number, drawn at random once and then kept in preferences. For strategies above zero, a
 * subset of installed apps is chosen, their concepts are fetched as needed, and every catalog app
 * is scored by the concepts it shares with them; strategy 0 picks up to ten catalog apps at
 * random. The chosen list is stored in preferences and a summary report is sent.
 */
package com.rennenia.applib.recom;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import helpers.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppUtils;
import app.recommend.ServerApi;

public class RecomUpdater extends IntentService {

    /** The concepts server; the system property applib.recom.url points it elsewhere (tests: the loopback stand-in). */
    private static final String RECOM_URL = System.getProperty("applib.recom.url", "https://a.e44.eu/recom/");

    /**
     * Loaded lazily by getPrefs; read it through that method rather than directly.
     */
    private SharedPreferences prefs;

    public RecomUpdater() {
        super("RecomUpdater Service");
    }

    /**
     * Fetches the concept phrases the server holds for one package and inserts them as
     * UserConcepts rows tagged with that package. Returns false only when the reply carries
     * no_req. A null reply, a reply without con, or a JSON error all return true with nothing
     * stored, since the batch is inserted only after every entry has been read.
     */
    private boolean loadConceptsForPackage(String packageName) {
        ServerApi client = new ServerApi();
        String url = RECOM_URL + "get_concepts.php";
        String[] names = {"Package"};
        String[] values = {packageName + ""};
        JSONObject js = client.request(url, names, values);
        if (js != null) {
            if (js.has("no_req")) {
                return false;
            }
            if (js.has("con")) {

                try {
                    JSONArray array = js.getJSONArray("con");
                    ContentValues[] conBuilder = new ContentValues[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject pos = array.getJSONObject(i);
                        conBuilder[i] = new ContentValues(3);
                        conBuilder[i].put("AppPackage", packageName);
                        conBuilder[i].put("Phrase", pos.getString("Phrase"));
                        // Relevance arrives as a string and is parsed to a float, e.g. "0.75"
                        // becomes 0.75f.
                        conBuilder[i].put("Relevance", Float.parseFloat(pos.getString("Relevance")));

                    }
                    RecomDB.insert(this, "UserConcepts", conBuilder);

                } catch (JSONException e) {
                    Log.d("Exception ex", "exce: " + e.getMessage());
                }
            }
        }
        return true;
    }

    /**
     * Pairs a package with its first install time so the list can be sorted by age.
     */
    private class InstalledApp {
        long firstInstallTime;
        String packageName;

        public InstalledApp(String pname, long time) {
            firstInstallTime = time;
            packageName = pname;
        }
    }

    /**
     * Orders newest install first: compareInstallTimes returns +1 when rhs is newer, so with times
     * 100 and 200 the app installed at 200 sorts ahead.
     */
    private class InstallTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareInstallTimes((InstalledApp) lhs, (InstalledApp) rhs);
        }

        public int compareInstallTimes(InstalledApp lhs, InstalledApp rhs) {

            return rhs.firstInstallTime > lhs.firstInstallTime ? +1 : rhs.firstInstallTime < lhs.firstInstallTime ? -1 : 0;
        }
    }


    /**
     * Returns package names of apps that are neither system apps nor updated system apps, newest
     * install first, skipping packages whose info lookup fails. Lists longer than 30 lose their
     * last 11 entries, the oldest installs: 40 apps give 29, while exactly 30 are kept whole.
     */
    private List getRecentUserApps() {
        final PackageManager pm = getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = AppUtils.getInstalledApplications(this, PackageManager.GET_META_DATA);
        List<InstalledApp> installedApps = new LinkedList<>();
        for (ApplicationInfo packageInfo : packages) {
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {

                try {
                    installedApps.add(new InstalledApp(packageInfo.packageName, pm.getPackageInfo(packageInfo.packageName, 0).firstInstallTime));
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
        }
        Collections.sort(installedApps, new InstallTimeComparator());
        List<String> list = new LinkedList();
        for (InstalledApp ainst : installedApps) {
                list.add(ainst.packageName);

        }
        if (list.size() > 30)
            return list.subList(0, list.size() - 11);
        else
            return list;
    }

    /**
     * Adjusts the strategy to how many apps are available, then delegates to pickSubset. Under 5
     * apps it becomes 0, so there is no selection. With 5 to 9 apps, strategies 1 to 6 move to 7
     * to 9, which take 5 apps; with 10 to 14, strategies 1 to 3 become 4 to 6, which take 10. From
     * 15 apps up the strategy is used as is. Example: 12 apps and strategy 2 give strategy 5, a
     * random 10.
     */
    private List<String> selectApps(List<String> apps, int method) {
        if (method > 0) {
            if (apps.size() < 5) {
                method = 0;
            } else {
                if (apps.size() < 10 && method > 0) {
                    if (method < 4) {
                        method += 6;
                    } else if (method < 7) method += 3;
                } else {
                    if (apps.size() < 15 && method < 4) method += 3;
                }
            }
        }
        return pickSubset(apps, method);
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) prefs = AppUtils.getPreferences(this);
        return prefs;
    }


    /**
     * The source list is ordered newest first, so its head holds the latest installs and its tail
     * the earliest. Groups of three strategies take 15, 10 or 5 apps. The random cases remove from
     * a copy, so no package is picked twice. Strategy 0 and any number outside 1 to 9 give null,
     * and sublist results are views of the local copy.
     */
    private List<String> pickSubset(List<String> src, int mth) {
        List<String> selection = new LinkedList<>();
        LinkedList<String> swSet = new LinkedList<>(src);

        switch (mth) {
            case 0: {
                return null;
            }
            case 1: {
                //The 15 installed earliest
                return swSet.subList(swSet.size() - 15, swSet.size());
            }
            case 3: {
                //The 15 installed most recently
                return swSet.subList(0, 15);
            }
            case 2: { //Random subset of 15
                Random rgen = new Random();


                for (int i = 0; i < 15; i++) {
                    selection.add(swSet.remove(rgen.nextInt(swSet.size())));
                }
                return selection;
            }
            case 4: {
                //The 10 installed earliest
                return swSet.subList(swSet.size() - 10, swSet.size());
            }
            case 6: {
                //The 10 installed most recently
                return swSet.subList(0, 10);
            }
            case 5: { //Random subset of 10
                Random rgen = new Random();


                for (int i = 0; i < 10; i++) {
                    selection.add(swSet.remove(rgen.nextInt(swSet.size())));
                }
                return selection;
            }
            case 7: {
                //The 5 installed earliest
                return swSet.subList(swSet.size() - 5, swSet.size());
            }
            case 9: {
                //The 5 installed most recently
                return swSet.subList(0, 5);
            }
            case 8: { //Random subset of 5
                Random rgen = new Random();


                for (int i = 0; i < 5; i++) {
                    selection.add(swSet.remove(rgen.nextInt(swSet.size())));
                }
                return selection;
            }
        }
        return null;
    }

    /**
     * Stores the app ids as one string built from StringUtils.toListEntry entries, plus the
     * strategy used. An empty list leaves any earlier saved list and strategy in place, and the
     * two values are committed separately.
     */
    private void saveAppsForYou(int method, List<AppRank> links) {
        if (links.size() > 0) {
            String output = "";
            for (AppRank lnk : links) {

                output += StringUtils.toListEntry(lnk.appId);

            }

            getPrefs().edit().putString("APPSFORYOULIST", output).commit();
            getPrefs().edit().putInt("APPSFORYOUMETHOD", method).commit();

        }
    }

    /**
     * Requests catalog rows newer than the highest app id already stored, so each run adds only
     * what is new. Each reply entry gives one concept row, while the map keeps one package row per
     * AppId. Both tables are written only after the whole reply parses, so a JSON error discards
     * the batch.
     */
    private void updateConcepts() {
        try {
            int lastId = RecomDB.getLastAppId(this);

            ServerApi client = new ServerApi();
            String url = RECOM_URL + "update_exa_db.php";
            String[] names = {"last_id"};
            String[] values = {lastId + ""};
            JSONObject js = client.request(url, names, values);
            if (js != null && js.has("con")) {
                JSONArray array = js.getJSONArray("con");
                HashMap<String, ContentValues> apps = new HashMap<>();
                ContentValues[] conBuilder = new ContentValues[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject pos = array.getJSONObject(i);
                    if (!apps.containsKey(pos.getString("AppId"))) {

                        ContentValues app = new ContentValues(2);
                        app.put("AppId", pos.getString("AppId"));
                        app.put("AppPackage", pos.getString("AppPackage"));
                        apps.put(pos.getString("AppId"), app);
                    }
                    conBuilder[i] = new ContentValues(2);
                    conBuilder[i].put("AppId", pos.getString("AppId"));
                    conBuilder[i].put("Phrase", pos.getString("Phrase"));
                    conBuilder[i].put("Relevance", Float.parseFloat(pos.getString("Relevance")));

                }
                ContentValues[] appBuilder = new ContentValues[apps.size()];
                apps.values().toArray(appBuilder);
                RecomDB.insert(this, "ExaAppPackages", appBuilder);
                RecomDB.insert(this, "ExaAppConcepts", conBuilder);

            }

        } catch (JSONException ex) {
        }
    }

    /**
     * Loads concepts only for selected packages not already in the user concept table. It keeps
     * going after a no_req reply but then returns false, which makes onHandleIntent stop without
     * scoring or reporting. A null selection returns true.
     */
    private boolean fetchAllConcepts(List<String> selected) {
        boolean output = true;
        if (selected != null) {
            List<String> existing = RecomDB.selectUserPackages(this);
            LinkedList<String> needed = new LinkedList<>(selected);
            if (existing.size() > 0) needed.removeAll(existing);

            for (String item : needed) {

                if (!loadConceptsForPackage(item)) output = false;
            }

        }
        return output;
    }

    /**
     * Runs on the IntentService worker thread, so the network and database calls here block only
     * that thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        long startTime = System.currentTimeMillis();
        updateConcepts();

        List<String> apps = getRecentUserApps();

        Random rnd = new Random();

        int method = -1;
        // The strategy is drawn from 0 to 9 on the first run and stored, so later runs reuse it.
        if (getPrefs().contains("method")) {
            method = getPrefs().getInt("method", 0);
        } else {
            method = rnd.nextInt(10);
        }
        getPrefs().edit().putInt("method", method).commit();

        float maxRelevance = 0;
        float minRelevance = 0;
        float avgRelevance = 0;
        float totalRank = 0;

        // A positive strategy can still yield no selection when selectApps reduces it to 0; then
        // nothing is saved or reported.
        if (method > 0) {
            List<String> selected = selectApps(apps, method);
            if (selected != null) {
                if (!fetchAllConcepts(selected)) {

                    return;

                }

                HashMap<String, Float> appusedConcepts = RecomDB.getUserConcepts(this, selected);
                List<AppRank> scores = RecomDB.getAppList(this);
                //compute score and compute concepts
                for (AppRank app : scores) {

                    // retainAll on the key set removes from the app's own concept map every phrase
                    // the selected apps lack, so only shared concepts remain.
                    app.concepts.keySet().retainAll(appusedConcepts.keySet());

                    if (app.concepts.size() > 0) {
                        for (String key : app.concepts.keySet()) {
                            float rel = app.concepts.get(key);
                            // Each shared concept adds the product of both relevances, e.g. 0.5
                            // for the catalog app and 0.8 for the user's apps adds 0.4.
                            app.rank += rel * appusedConcepts.get(key);

                        }

                    }


                }

                // Highest rank first.
                Collections.sort(scores, new ScoreComparator());

                long procTime = System.currentTimeMillis() - startTime;


                int matchingCount = 0;
                int notInstalledCount = 0;

                LinkedList<AppRank> rankedApps = new LinkedList<>();
                for (AppRank scoreApp : scores) {
                    // Apps with rank 0 or less are dropped. Apps whose package is in the selection
                    // are not listed but still add to totalRank, and notInstalledCount counts
                    // positive-ranked apps missing from the recent app list.
                    if (scoreApp.rank > 0) {
                        totalRank += scoreApp.rank;
                        String package_name = RecomDB.getPackageById(this, scoreApp.appId);
                        if (!selected.contains(package_name)) {
                            rankedApps.add(scoreApp);
                            matchingCount++;
                            // minRelevance uses 0 as not yet set, so the first kept rank fills it.
                            if (minRelevance == 0 || minRelevance > scoreApp.rank) minRelevance = scoreApp.rank;
                            if (maxRelevance < scoreApp.rank) maxRelevance = scoreApp.rank;
                        }
                        if (!apps.contains(package_name)) {
                            notInstalledCount++;
                        }
                    }


                }
                // With no kept apps this float division gives NaN or infinity rather than
                // throwing.
                avgRelevance = totalRank / rankedApps.size();
                saveAppsForYou(method, rankedApps);
                new RecomReport(method, matchingCount, notInstalledCount, procTime, maxRelevance, avgRelevance, minRelevance, rankedApps).send();

            }
        } else {
            // Strategy 0 takes up to 10 distinct catalog apps, chosen at random by removing them
            // from the loaded list. Its report carries zeros for the relevance figures and no app
            // list.
            LinkedList<AppRank> randomApps = new LinkedList<>();
            List<AppRank> scores = RecomDB.getAppList(this);
            for (int i = 0; i < 10 && !scores.isEmpty(); i++) {
                randomApps.add(scores.remove(rnd.nextInt(scores.size())));
            }
            long procTime = System.currentTimeMillis() - startTime;
            int notInstalledCount = 0;
            for (AppRank app : randomApps) {
                if (!apps.contains(RecomDB.getPackageById(this, app.appId))) {
                    notInstalledCount++;
                }
            }
            saveAppsForYou(method, randomApps);
            new RecomReport(method, 0, notInstalledCount, procTime, 0, 0, 0, null).send();

        }
    }


    /**
     * Sorts by rank descending, the same pattern as InstallTimeComparator uses for install times.
     */
    private class ScoreComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareScores((AppRank) lhs, (AppRank) rhs);
        }

        public int compareScores(AppRank lhs, AppRank rhs) {

            return rhs.rank > lhs.rank ? +1 : rhs.rank < lhs.rank ? -1 : 0;
        }
    }
}
