/*
 * Robolectric tests of the map screens: the city map and its layer popup, single-place and
 * category maps, the offline map download, the download service, and the map settings. choose
 * writes the layer choice straight into the default shared preferences under pref_select_category.
 * Setting pref_online_offline_map to true makes the screens use osmdroid fragments instead of the
 * Google Maps ones. The state of a GoogleMap is read through field by reflection, so the private
 * fields mMarkers, mInfoWindowAdapter and mOnInfoWindowClickListener must exist on the GoogleMap
 * class on the test classpath. Offline maps are checked by counting osmdroid overlays of a given
 * class.
 */
package com.dorvania.minsk2014;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorvania.minsk2014.activity.MapActivity;
import com.dorvania.minsk2014.activity.PlaceDetailsActivity;
import com.dorvania.minsk2014.activity.PlaceMapActivity;
import com.dorvania.minsk2014.activity.SettingsActivity;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.fragment.HockeyMapFragment;
import com.dorvania.minsk2014.fragment.OfflineMapFragment;
import com.dorvania.minsk2014.fragment.PlaceMapOsmFragment;
import com.dorvania.minsk2014.ui.MetroMarker;
import com.dorvania.minsk2014.ui.MyLocationMarker;
import com.dorvania.minsk2014.ui.PlaceMarker;
import com.dorvania.minsk2014.utils.AppUtils;
import com.dorvania.minsk2014.utils.PreferenceUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    static SharedPreferences prefs() {
        // Every test reads and writes these same default preferences, which the app consults for
        // the layer choice and the map mode.
        return PreferenceManager.getDefaultSharedPreferences(AppHost.app());
    }

    static void choose(String... categories) {
        // Replaces the whole chosen set rather than adding to it, and choose() with no arguments
        // stores an empty set. commit writes synchronously, so the choice is in place before the
        // next step reads it.
        prefs().edit().putStringSet("pref_select_category", new HashSet<>(Arrays.asList(categories))).commit();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The markers that the Maps stand-in keeps.
     */
    static List<Marker> markers(MapFragment fragment) {
        return field(fragment.getMap(), GoogleMap.class, "mMarkers");
    }

    /**
     * What the info window of each marker shows: a place's name or a station's.
     */
    static List<String> infoTitles(MapFragment fragment) {
        // Uses the map's own info window adapter, so the titles are exactly what a tap on each
        // marker would show.
        GoogleMap.InfoWindowAdapter adapter = field(fragment.getMap(), GoogleMap.class, "mInfoWindowAdapter");
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers(fragment)) {
            View window = adapter.getInfoWindow(marker);
            // A visible subway container marks a station, whose name is read from subway_name;
            // otherwise the place title is read. Titles keep marker order, so indexOf on them
            // gives the matching marker's index.
            int id = window.findViewById(R.id.subway_container).getVisibility() == View.VISIBLE ? R.id.subway_name : R.id.title;
            titles.add(((TextView) window.findViewById(id)).getText().toString());
        }
        return titles;
    }

    static int count(MapView map, Class<?> type) {
        int count = 0;
        for (Overlay overlay : map.getOverlays()) {
            // isInstance also counts subclasses of type.
            count += type.isInstance(overlay) ? 1 : 0;
        }
        return count;
    }

    /**
     * The user walks about with the map open, then leaves it and comes back to it.
     */
    static void walkAboutAndComeBack(Activity map) {
        // Idles the main looper six seconds around each of two location fixes, then takes the
        // activity through pause, stop, restart, start and resume. Callers then expect exactly one
        // MyLocationMarker, so coming back must not add a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        GuideTest.locate(53.898, 27.553);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        GuideTest.locate(53.905, 27.56);
        AppHost.lifecycle(map).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cityMapShowsTheChosenLayersAndItsPopupChangesThem() {
        // Hotels plus subway: 2 hotel markers and 5 station markers make the 7 awaited, matching
        // the five subway rows loaded at start.
        choose("t_hotel", "t_sub");
        MapActivity activity = AppHost.openMenu(2);
        HockeyMapFragment online = (HockeyMapFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        AppHost.await(() -> markers(online).size() == 2 + 5);
        List<String> titles = infoTitles(online);
        assertTrue(titles.contains("Hotel Minsk"));
        assertTrue(titles.contains("Nyamiha"));

        GoogleMap.OnInfoWindowClickListener click = field(online.getMap(), GoogleMap.class, "mOnInfoWindowClickListener");
        // The hotel's marker is found by the index of its title. Clicking its info window must
        // start PlaceDetailsActivity.
        click.onInfoWindowClick(markers(online).get(titles.indexOf("Hotel Minsk")));
        assertEquals(PlaceDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        ListView layers = (ListView) popup.getContentView().findViewById(R.id.lv_layers);
        // Clicking item 21 of the layer list drops the markers from 7 to 2, so it removes the five
        // stations. Clicking item 1 afterwards adds two markers, taking the count from 2 to 4.
        layers.performItemClick(layers.getAdapter().getView(21, null, layers), 21, 0);
        AppHost.await(() -> markers(online).size() == 2);
        layers.performItemClick(layers.getAdapter().getView(1, null, layers), 1, 0);
        AppHost.await(() -> markers(online).size() == 4);

        ((Switch) popup.getContentView().findViewById(R.id.switcher_mode)).setChecked(true);
        // Turning the mode switch on replaces the container's fragment with OfflineMapFragment.
        // The offline map carries over the same choice: 4 place markers and no metro markers,
        // since the stations were turned off.
        AppHost.await(() -> activity.getFragmentManager().findFragmentById(R.id.container) instanceof OfflineMapFragment);
        MapView map = (MapView) activity.findViewById(R.id.mapview);
        AppHost.await(() -> count(map, PlaceMarker.class) == 4);
        assertEquals(0, count(map, MetroMarker.class));
    }

    @Test
    public void placeAndCategoryMapsShowTheirPlaces() {
        Activity championship = AppHost.start();
        // A single-place launch gives one marker, and the place's name serves both as the info
        // window title and as the action bar title.
        PlaceMapActivity.launch(championship, GuideTest.place(118));
        PlaceMapActivity one = AppHost.follow(championship);
        MapFragment onlineOne = (MapFragment) one.getFragmentManager().findFragmentById(R.id.container);
        assertEquals("Minsk-Arena", one.getActionBar().getTitle());
        assertEquals(1, markers(onlineOne).size());
        assertEquals(Arrays.asList("Minsk-Arena"), infoTitles(onlineOne));

        // A category launch takes a category key and a title. t_sight gives four markers, the same
        // number as the category count checked at first start.
        PlaceMapActivity.launch(championship, "t_sight", "Sights");
        PlaceMapActivity category = AppHost.follow(championship);
        assertEquals(4, markers((MapFragment) category.getFragmentManager().findFragmentById(R.id.container)).size());

        // With the offline preference set before launch, the same category opens
        // PlaceMapOsmFragment, which draws one PlaceMarker overlay per place.
        prefs().edit().putBoolean("pref_online_offline_map", true).commit();
        GuideTest.locate(53.89, 27.55);
        PlaceMapActivity.launch(championship, "t_sight", "Sights");
        PlaceMapActivity offline = AppHost.follow(championship);
        assertTrue(offline.getFragmentManager().findFragmentById(R.id.container) instanceof PlaceMapOsmFragment);
        MapView map = (MapView) offline.findViewById(R.id.mapview);
        assertEquals(4, count(map, PlaceMarker.class));

        walkAboutAndComeBack(offline);
        assertEquals(1, count(map, MyLocationMarker.class));
    }

    @Test
    public void placeMapLeftBeforeItsContentCheckEndsFailsNothing() throws Exception {
        prefs().edit().putBoolean("pref_online_offline_map", true).commit();
        Activity championship = AppHost.start();
        List<Throwable> failures = new ArrayList<>();
        Thread worker;
        // The preferences are busy while the user opens the map and leaves it.
        synchronized (MapsTest.<Object>field(prefs(), prefs().getClass(), "mLock")) {
            PlaceMapActivity.launch(championship, "t_sight", "Sights");
            PlaceMapActivity offline = AppHost.follow(championship);
            worker = AppHost.blockedWorker(PlaceMapOsmFragment.class);
            // Uncaught throwables from the worker would otherwise only be printed; collecting them
            // lets the final assertion see them.
            worker.setUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
            AppHost.lifecycle(offline).pause().stop().destroy();
        }
        // Once the lock is released, the worker runs on after the activity is gone. join waits for
        // it to end, and the empty list shows it threw nothing.
        worker.join();

        assertEquals(new ArrayList<Throwable>(), failures);
    }

    @Test
    public void offlineMapDownloadsItsArchiveAndThenShowsTheMap() throws Exception {
        prefs().edit().putBoolean("pref_online_offline_map", true).commit();
        GuideTest.locate(53.89, 27.55);
        MapActivity activity = AppHost.openMenu(2);
        ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.view_switcher);
        // Child 1 of the switcher is shown while no archive is in place, and child 0 once the map
        // can be drawn, as awaited below.
        AppHost.await(() -> switcher.getDisplayedChild() == 1);

        // The device's download manager has served other downloads before, so ids start above 0.
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        // With this request queued first, the map's own request gets a later id, so looking up the
        // stored id must find the map's request and not this one.
        downloads.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://example.org/other.zip")));
        activity.findViewById(R.id.btn_download).performClick();
        AppHost.await(() -> PreferenceUtils.getDownloadId(activity) > 0);
        assertEquals("The download is in progress", ((TextView) activity.findViewById(R.id.txt_download)).getText().toString());
        long id = PreferenceUtils.getDownloadId(activity);
        // The stored id must name the request the map queued, which is confirmed by its URI.
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals("http://maps.example/map/minsk_map.zip", shadowOf(request).getUri().toString());

        // The download manager writes the archive and announces it, as the device's would.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "minsk_map.zip"))) {
            // Writes a small file under the expected name in the external files directory, where
            // the service looks for the finished download.
            out.write(new byte[] {80, 75, 5, 6});
        }
        // The completion broadcast carries the map's id. The last service started after it must be
        // DownloadService, which moves the archive.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        List<Intent> started = AppHost.runServices();
        assertEquals(DownloadService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
        AppHost.await(() -> switcher.getDisplayedChild() == 0);

        // After the service runs, the archive sits in OFFLINE_MAP_DESTINATION and the stored id is
        // reset to 0, so no download counts as pending.
        assertTrue(new File(AppUtils.OFFLINE_MAP_DESTINATION, "minsk_map.zip").isFile());
        assertEquals(0, PreferenceUtils.getDownloadId(activity));

        walkAboutAndComeBack(activity);
        assertEquals(1, count((MapView) activity.findViewById(R.id.mapview), MyLocationMarker.class));
    }

    @Test
    public void downloadServiceMovesOnlyTheDownloadThatTheMapAskedFor() throws Exception {
        Activity activity = AppHost.start();
        // The stored id is 7 but the service is launched for 8. The service must leave the archive
        // where it is and keep 7 stored, because the finished download is not the map's.
        PreferenceUtils.setDownloadId(activity, 7);
        File archive = new File(activity.getExternalFilesDir(null), "minsk_map.zip");
        new FileOutputStream(archive).close();

        // Clearing earlier starts means runServices handles only the DownloadService launch below.
        shadowOf(AppHost.app()).clearStartedServices();
        DownloadService.launch(activity, 8);
        AppHost.runServices();

        assertTrue(archive.isFile());
        assertEquals(7, PreferenceUtils.getDownloadId(activity));
    }

    @Test
    public void settingsChangeTheTwoMapPreferences() {
        // Menu entry 5 opens the settings screen, whose preference list sits in the container's
        // PreferenceFragment.
        SettingsActivity settings = AppHost.openMenu(5);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);

        // Row 1 toggles the offline map checkbox, and the new value is written to the shared
        // preferences at once.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(((CheckBoxPreference) fragment.findPreference("pref_online_offline_map")).isChecked());
        assertTrue(prefs().getBoolean("pref_online_offline_map", false));

        // Row 2 opens the layer dialog. Item 21 is clicked with a null view and then confirmed
        // with the positive button.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 21, 21);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the dialog, so the saved choice can be read.
        // After that the subway layer is on and t_bar is absent from the stored set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtils.isSubwayOn(settings));
        assertFalse(prefs().getStringSet("pref_select_category", new HashSet<String>()).contains("t_bar"));
    }

    @Test
    public void filterUriListsOnlyTheChosenCategories() {
        AppHost.start();
        // CONTENT_FILTER_URI lists only places whose category is in the chosen set: t_bank and
        // t_wc together give 4 rows, and an empty set gives none.
        choose("t_bank", "t_wc");
        assertEquals(4, LauncherTest.count(HockeyContract.Places.CONTENT_FILTER_URI));
        choose();
        assertEquals(0, LauncherTest.count(HockeyContract.Places.CONTENT_FILTER_URI));
        // With t_sub not in the empty set, the subway layer reads as off.
        assertFalse(PreferenceUtils.isSubwayOn(AppHost.app()));
    }
}
