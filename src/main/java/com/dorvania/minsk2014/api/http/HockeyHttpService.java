/*
 * Downloads XML feeds and a version list over HTTP on the IntentService worker thread, turns each
 * feed into a batch of ContentProviderOperations for HockeyContentProvider, applies the batch and
 * notifies the affected content URIs. Static helpers build intents and start the service; all but
 * checkVersions skip the start while an identical request key is already in sPendingSet, and
 * onHandleIntent drops that key before doing the work. Match, standings and match-detail feeds are
 * fetched on every request, while the reference datasets are refetched only when the number in the
 * version list exceeds the one stored by PreferenceVersions. After every intent, whether it
 * succeeded or failed, each registered Listener is told which action finished.
 */
package com.dorvania.minsk2014.api.http;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.common.io.CharStreams;
import com.dorvania.minsk2014.api.db.HockeyContentProvider;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.xml.AnthemsParser;
import com.dorvania.minsk2014.api.xml.CommonParser;
import com.dorvania.minsk2014.api.xml.FeaturedPlacesParser;
import com.dorvania.minsk2014.api.xml.MatchEventsParser;
import com.dorvania.minsk2014.api.xml.MatchesParser;
import com.dorvania.minsk2014.api.xml.PlacesParser;
import com.dorvania.minsk2014.api.xml.RankingsParser;
import com.dorvania.minsk2014.api.xml.SubwaysParser;
import com.dorvania.minsk2014.api.xml.TeamHistoryParser;
import com.dorvania.minsk2014.utils.AppUtils;
import com.dorvania.minsk2014.utils.PreferenceVersions;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HockeyHttpService extends IntentService {

    /**
     * Plain-text list of dataset versions, one key=value entry per line, read by the
     * ACTION_CHECK_VERSIONS branch and parsed line by line in checkVersionItem.
     */
    public static final String VERSION_URL = "http://hockey-feeds.example/xml/versions.txt";

    public static final String URL_MATCHES = "http://hockey-feeds.example/champ_xml/matches.xml";
    /**
     * Filled in with String.format in handleIntent, so match id 42 gives .../match_42.xml.
     */
    public static final String URL_MATCH_DETAIL = "http://hockey-feeds.example/champ_xml/match_%s.xml";
    public static final String URL_STANDINGS = "http://hockey-feeds.example/champ_xml/standings.xml";
    private static final String URL_TEAMS_RU = "http://hockey-feeds.example/xml/teams_ru.xml";
    private static final String URL_TEAMS_EN = "http://hockey-feeds.example/xml/teams_en.xml";
    private static final String URL_FOOD_PLACES_RU = "http://hockey-feeds.example/xml/food_places_ru.xml";
    private static final String URL_FOOD_PLACES_EN = "http://hockey-feeds.example/xml/food_places_en.xml";
    private static final String URL_FEATURED_PLACES = "http://hockey-feeds.example/xml/featured_places.xml";
    private static final String URL_SIGHTS_RU = "http://hockey-feeds.example/xml/sights_ru.xml";
    private static final String URL_SIGHTS_EN = "http://hockey-feeds.example/xml/sights_en.xml";
    private static final String URL_MEDICINE_RU = "http://hockey-feeds.example/xml/medicine_and_stores_ru.xml";
    private static final String URL_MEDICINE_EN = "http://hockey-feeds.example/xml/medicine_and_stores_en.xml";
    private static final String URL_RECREATION_RU = "http://hockey-feeds.example/xml/recreation_ru.xml";
    private static final String URL_RECREATION_EN = "http://hockey-feeds.example/xml/recreation_en.xml";
    private static final String URL_WC_EN = "http://hockey-feeds.example/xml/wc_en.xml";
    private static final String URL_WC_RU = "http://hockey-feeds.example/xml/wc_ru.xml";
    private static final String URL_NIGHT_LIFE_RU = "http://hockey-feeds.example/xml/night_life_ru.xml";
    private static final String URL_NIGHT_LIFE_EN = "http://hockey-feeds.example/xml/night_life_en.xml";
    private static final String URL_BANKS_RU = "http://hockey-feeds.example/xml/banks_ru.xml";
    private static final String URL_BANKS_EN = "http://hockey-feeds.example/xml/banks_en.xml";
    private static final String URL_ANTHEMS = "http://hockey-feeds.example/xml/anthems.xml";
    private static final String URL_SUBWAY_RU = "http://hockey-feeds.example/xml/subway_ru.xml";
    private static final String URL_SUBWAY_EN = "http://hockey-feeds.example/xml/subway_en.xml";

    public static final String ACTION_MATCHES = "com.dorvania.minsk2014.MATCHES";
    public static final String ACTION_STANDINGS = "com.dorvania.minsk2014.STANDINGS";
    public static final String ACTION_CHECK_VERSIONS = "com.dorvania.minsk2014.CHECK_VERSIONS";
    public static final String ACTION_MATCH_DETAIL = "com.dorvania.minsk2014.ACTION_MATCH_DETAIL";

    public static final String EXTRA_MATCH_ID = "extra_match_id";

    /**
     * Request keys from getKeyAction whose intent has been started but whose onHandleIntent has
     * not begun yet; synchronized because the static helpers run on the caller's thread while
     * onHandleIntent removes keys on the worker thread.
     */
    private static Set<String> sPendingSet = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Versions from the latest version list, keyed exactly as in the file; cleared and refilled on
     * each version check and read by checkUpdateContent during that same pass.
     */
    private Map<String, Integer> mVersionMap = new HashMap<>();

    /**
     * Copy-on-write so listeners can be added or removed from other threads while onHandleIntent
     * iterates over them.
     */
    private static List<Listener> sListeners = new CopyOnWriteArrayList<>();

    private static final String RU = "ru";

    private HockeyHttpLoader mHttpLoader = new HockeyHttpLoader();

    /**
     * Called on the service's worker thread rather than the main thread, with the intent's action,
     * once handling has ended, whether the work succeeded or threw.
     */
    public interface Listener{
        void onOperationFinished(String operationAction);
    }

    /**
     * Starts a matches download unless one is already queued; the standings and match-detail
     * helpers below follow the same check-then-start pattern.
     */
    public static void getMatches(Context context){
        Intent intent = new Intent(context, HockeyHttpService.class);
        intent.setAction(ACTION_MATCHES);
        String keyAction = getKeyAction(intent);
        if (!sPendingSet.contains(keyAction)) {
            sPendingSet.add(keyAction);
            context.startService(intent);
        } else {
            Log.i("zzz", keyAction + " already pending");
        }
    }

    public static void getStandings(Context context){
        Intent intent = new Intent(context, HockeyHttpService.class);
        intent.setAction(ACTION_STANDINGS);
        String keyAction = getKeyAction(intent);
        if (!sPendingSet.contains(keyAction)) {
            sPendingSet.add(keyAction);
            context.startService(intent);
        } else {
            Log.i("zzz", keyAction + " already pending");
        }
    }

    /**
     * Keyed per match id, so details for different matches can be queued at once, while a second
     * request for the same id is dropped until the first one starts.
     */
    public static void getMatchDetail(Context context, int matchId){
        Intent intent = new Intent(context, HockeyHttpService.class);
        intent.setAction(ACTION_MATCH_DETAIL);
        intent.putExtra(EXTRA_MATCH_ID, matchId);
        String keyAction = getKeyAction(intent);
        if (!sPendingSet.contains(keyAction)) {
            sPendingSet.add(keyAction);
            context.startService(intent);
        } else {
            Log.i("zzz", keyAction + " already pending");
        }
    }

    /**
     * Builds the dedup key: the action alone, except for match detail, where the id is appended,
     * so id 42 yields "com.dorvania.minsk2014.ACTION_MATCH_DETAIL42"; a missing id counts as 0.
     */
    private static String getKeyAction(Intent intent){
        String action = intent.getAction();
        if (TextUtils.equals(ACTION_MATCH_DETAIL, action)){
            action += intent.getIntExtra(EXTRA_MATCH_ID, 0);
        }
        return action;
    }

    /**
     * Not tracked in sPendingSet, so each call queues another full version check.
     */
    public static void checkVersions(Context context){
        Intent intent = new Intent(context, HockeyHttpService.class);
        intent.setAction(ACTION_CHECK_VERSIONS);
        context.startService(intent);
    }

    public HockeyHttpService(){
        super("HockeyHttpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Removing the key before the work means a request made while this one is downloading is
        // queued again rather than dropped.
        sPendingSet.remove(getKeyAction(intent));
        String action = intent.getAction();
        // Any Throwable is only logged, so a failed download still reaches the listener loop below
        // and listeners cannot tell success from failure.
        try {
            handleIntent(intent);
        } catch (Throwable e){
            Log.e("zzz", "error in service ", e);
        }
        for(Listener l: sListeners){
            l.onOperationFinished(action);
        }
    }

    /**
     * Fetches and parses the feed chosen by the action; the three live-data branches collect
     * operations and fall through to the shared batch at the end, while the version branch
     * performs its own per-dataset updates and returns early.
     */
    private void handleIntent(Intent intent) throws Exception{
        String action = intent.getAction();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        List<Uri> notifyUris = new ArrayList<>();
        if (TextUtils.equals(action, ACTION_MATCHES)){
            // HockeyHttpLoader returns null for a non-200 response; the try-with-resources closes
            // the reader once the parser has consumed it.
            try (InputStreamReader stream = mHttpLoader.load(URL_MATCHES)) {
                operations.addAll(new MatchesParser().parse(getParser(stream)));
            }
            notifyUris.add(HockeyContract.Matches.CONTENT_URI);
        } else if (TextUtils.equals(action, ACTION_STANDINGS)){
            try (InputStreamReader stream = mHttpLoader.load(URL_STANDINGS)) {
                operations.addAll(new RankingsParser().parse(getParser(stream)));
            }
            notifyUris.add(HockeyContract.Rankings.CONTENT_URI);
        } else if (TextUtils.equals(action, ACTION_MATCH_DETAIL)){
            int id = intent.getIntExtra(EXTRA_MATCH_ID, 0);
            // The int id is formatted through %s, so 42 becomes match_42.xml; an intent without
            // the extra requests match_0.xml.
            String url = String.format(URL_MATCH_DETAIL, id);
            Log.i("zzz", "url: " + url);
            try (InputStreamReader stream = mHttpLoader.load(url)) {
                operations.addAll(new MatchEventsParser().parse(getParser(stream)));
            }
            // One events feed fills two tables, so both URIs are notified.
            notifyUris.add(HockeyContract.MatchEvents.CONTENT_URI);
            notifyUris.add(HockeyContract.MatchStats.CONTENT_URI);
        } else if (TextUtils.equals(action, ACTION_CHECK_VERSIONS)){
            List<String> lines;
            try (InputStreamReader stream = mHttpLoader.load(VERSION_URL)) {
                lines = CharStreams.readLines(stream);
            }
            // Cleared first so that a key dropped from the list reads as version 0 in
            // checkUpdateContent instead of keeping a value from an earlier check.
            mVersionMap.clear();
            // Lines are trimmed here; blank lines are skipped inside checkVersionItem.
            for(String s: lines){
                checkVersionItem(s.trim());
            }

            // Each dataset is checked independently and checkUpdateContent catches its own
            // exceptions, so one failing feed does not stop the rest; team data fills two tables.
            checkUpdateContent(PreferenceVersions.getTeamsKey(),
                    getTeamUrl(),
                    new TeamHistoryParser(),
                    Lists.newArrayList(HockeyContract.TeamHistories.CONTENT_URI, HockeyContract.Players.CONTENT_URI));

            // The place categories from here on share PlacesParser and notify the same Places URI,
            // each with its own version key and locale-dependent URL.
            checkUpdateContent(PreferenceVersions.getFoodPlacesKey(),
                    getFoodPlacesUrl(),
                    new PlacesParser(),
                    Lists.newArrayList(HockeyContract.Places.CONTENT_URI));

            checkUpdateContent(PreferenceVersions.getSightsKey(),
                    getSightsUrl(),
                    new PlacesParser(),
                    Lists.newArrayList(HockeyContract.Places.CONTENT_URI));

            checkUpdateContent(PreferenceVersions.getMedicineKey(),
                    getMedicineUrl(),
                    new PlacesParser(),
                    Lists.newArrayList(HockeyContract.Places.CONTENT_URI));

            checkUpdateContent(PreferenceVersions.getRecreationKey(),
                    getRecreationUrl(),
                    new PlacesParser(),
                    Lists.newArrayList(HockeyContract.Places.CONTENT_URI));

            checkUpdateContent(PreferenceVersions.getWcKey(),
                    getWcUrl(),
                    new PlacesParser(),
                    Lists.newArrayList(HockeyContract.Places.CONTENT_URI));

            checkUpdateContent(PreferenceVersions.getNightLifeKey(),
                    getNightLifeUrl(),
                    new PlacesParser(),
                    Lists.newArrayList(HockeyContract.Places.CONTENT_URI));

            checkUpdateContent(PreferenceVersions.getBanksKey(),
                    getBanksUrl(),
                    new PlacesParser(),
                    Lists.newArrayList(HockeyContract.Places.CONTENT_URI));

            // Featured places and anthems use a single URL for every locale.
            checkUpdateContent(PreferenceVersions.getFeaturedPlacesKey(),
                    URL_FEATURED_PLACES,
                    new FeaturedPlacesParser(),
                    Lists.newArrayList(HockeyContract.Places.CONTENT_URI));

            checkUpdateContent(PreferenceVersions.getSubwayKey(),
                    getSubwayUrl(),
                    new SubwaysParser(),
                    Lists.newArrayList(HockeyContract.Subways.CONTENT_URI));

            checkUpdateContent(PreferenceVersions.getAnthemsKey(),
                    URL_ANTHEMS,
                    new AnthemsParser(),
                    Lists.newArrayList(HockeyContract.Anthems.CONTENT_URI));

            // Runs after all datasets have been checked, whatever each one's outcome; the return
            // skips the shared batch below, which is empty for this action anyway.
            AppUtils.initCategoryCounters(getApplicationContext());
            return;
        }
        Log.i("zzz", "operations size: " + operations.size());
        // An empty result leaves the provider untouched and sends no change notifications.
        if (!operations.isEmpty()){
            getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);
            for(Uri notifyUri : notifyUris){
                getContentResolver().notifyChange(notifyUri, null);
            }
        }
    }

    /**
     * Downloads and applies one dataset only when the version list holds a higher number than the
     * stored one; the stored version advances only after a non-empty batch has been applied, so a
     * failed or empty download is retried on the next check.
     */
    private void checkUpdateContent(String key, String url, CommonParser parser, List<Uri> notifyUris){
        int oldVersion = PreferenceVersions.getVersion(getApplicationContext(), key);
        int newVersion = 0;
        // A key absent from the list leaves newVersion at 0, so the download happens only when the
        // stored version is below 0.
        if (mVersionMap.containsKey(key)){
            newVersion = mVersionMap.get(key);
        }
        Log.i("zzz", key + " " + oldVersion + " : " + newVersion);
        // Example: stored 3 and listed 4 downloads; listed 3 or 2 does nothing.
        if (newVersion > oldVersion){
            try (InputStreamReader stream = mHttpLoader.load(url)) {
                ArrayList<ContentProviderOperation> operations = parser.parse(getParser(stream));
                Log.i("zzz", "operations size: " + operations.size());
                // With no operations the stored version is left unchanged and no URIs are
                // notified.
                if (!operations.isEmpty()){
                    ContentProviderResult[] results = getContentResolver().applyBatch(
                            HockeyContentProvider.AUTHORITY, operations);
                    if (results != null) {
                        Log.i("zzz", "update result: " + results.length);
                    }
                    PreferenceVersions.setVersion(getApplicationContext(),
                            key, newVersion);
                    for (Uri notifyUri : notifyUris) {
                        getContentResolver().notifyChange(notifyUri, null);
                    }
                    PreferenceVersions.setVersion(getApplicationContext(),
                            key, newVersion);
                }

            } catch (Exception e){
                Log.e("zzz", "error while updating ", e);
            }
        }
    }

    /**
     * Creates a fresh pull parser for each feed, without namespace handling, DOCTYPE processing or
     * validation; the DOCTYPE feature is disabled on both the factory and the parser instance.
     */
    private XmlPullParser getParser(InputStreamReader stream) throws XmlPullParserException{

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

        factory.setNamespaceAware(false);
        factory.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
        factory.setValidating(false);

        XmlPullParser parser = factory.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
        parser.setInput(stream);
        return parser;
    }

    /**
     * Stores one version entry: the key is the text before the first '=', and the last character
     * of the text after it is dropped before the number is parsed, so "teams=12;" stores 12 under
     * "teams".
     */
    private void checkVersionItem(String line){
        if (!TextUtils.isEmpty(line)) {
            // A line without '=' or with a non-numeric value throws here, and the exception is
            // only logged, so just that line is skipped.
            try {
                String[] keyValues = line.split("=");
                String key = keyValues[0];
                String valueNotTrimmed = keyValues[1];
                int value = Integer.parseInt(valueNotTrimmed.substring(0, valueNotTrimmed.length() - 1));
                mVersionMap.put(key, value);
            } catch (Exception e){
                Log.e("zzz", "Error while get content version", e);
            }
        }
    }

    /**
     * Listeners stay registered across intents until removeListener is called with an equal
     * instance.
     */
    public static void addListener(Listener listener){
        sListeners.add(listener);
    }

    public static void removeListener(Listener listener){
        sListeners.remove(listener);
    }

    /**
     * Picks the Russian feed only when the default locale's language is "ru"; any other language
     * gets the English feed. The URL helpers below apply the same rule, checked on each call.
     */
    private String getTeamUrl() {
        if (TextUtils.equals(RU, Locale.getDefault().getLanguage())) {
            return URL_TEAMS_RU;
        } else{
            return URL_TEAMS_EN;
        }
    }

    private String getFoodPlacesUrl() {
        if (TextUtils.equals(RU, Locale.getDefault().getLanguage())) {
            return URL_FOOD_PLACES_RU;
        } else{
            return URL_FOOD_PLACES_EN;
        }
    }

    private String getSightsUrl() {
        if (TextUtils.equals(RU, Locale.getDefault().getLanguage())) {
            return URL_SIGHTS_RU;
        } else{
            return URL_SIGHTS_EN;
        }
    }

    private String getMedicineUrl() {
        if (TextUtils.equals(RU, Locale.getDefault().getLanguage())) {
            return URL_MEDICINE_RU;
        } else{
            return URL_MEDICINE_EN;
        }
    }




    private String getRecreationUrl() {
        if (TextUtils.equals(RU, Locale.getDefault().getLanguage())) {
            return URL_RECREATION_RU;
        } else{
            return URL_RECREATION_EN;
        }
    }

    private String getSubwayUrl() {
        if (TextUtils.equals(RU, Locale.getDefault().getLanguage())) {
            return URL_SUBWAY_RU;
        } else{
            return URL_SUBWAY_EN;
        }
    }



    private String getWcUrl() {
        if (TextUtils.equals(RU, Locale.getDefault().getLanguage())) {
            return URL_WC_RU;
        } else{
            return URL_WC_EN;
        }
    }

    private String getNightLifeUrl() {
        if (TextUtils.equals(RU, Locale.getDefault().getLanguage())) {
            return URL_NIGHT_LIFE_RU;
        } else{
            return URL_NIGHT_LIFE_EN;
        }
    }

    private String getBanksUrl() {
        if (TextUtils.equals(RU, Locale.getDefault().getLanguage())) {
            return URL_BANKS_RU;
        } else{
            return URL_BANKS_EN;
        }
    }




}
