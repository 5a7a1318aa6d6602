package com.dorvania.minsk2014;

import android.content.ContentProviderClient;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.minsk2014.activity.CityInfoActivity;
import com.dorvania.minsk2014.activity.MinskGuideActivity;
import com.dorvania.minsk2014.activity.MinskMetroActivity;
import com.dorvania.minsk2014.activity.PlaceDetailsActivity;
import com.dorvania.minsk2014.activity.PlacesCategoryListActivity;
import com.dorvania.minsk2014.api.db.HockeyContentProvider;
import com.dorvania.minsk2014.fragment.AboutMinskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityInfoTest {

    /**
     * The client must claim every link itself; a false result would let the WebView navigate
     * instead. The started activity is waited for because some links, such as a place link, start
     * it only after background work. The result is either the component's class name or the action
     * plus data string, for links handed to other apps.
     */
    private static String opened(CityInfoActivity activity, WebView web, WebViewClient client, String url) {
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void aboutPageLoadsFromTheUnpackedFileAndItsLinksOpenScreens() {
        // Menu entry 4 opens CityInfoActivity, and page 0 holds the about WebView.
        CityInfoActivity activity = AppHost.openMenu(4);
        WebView web = (WebView) AppHost.page(activity, 0).findViewById(R.id.web_view);
        File page = new File(activity.getFilesDir(), "about_minsk/minsk_en.html");

        // The page must exist as a file in the app's files directory. The WebView is expected to
        // load it from there through a file URL.
        assertTrue(page.isFile());
        assertEquals("file:///" + page.getPath(), shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals(MinskGuideActivity.class.getName(), opened(activity, web, client, "app://allplaces"));
        assertEquals(MinskMetroActivity.class.getName(), opened(activity, web, client, "app://subwayscheme"));
        assertEquals(PlacesCategoryListActivity.class.getName(), opened(activity, web, client, "app://t_bar"));
        assertEquals(PlaceDetailsActivity.class.getName(), opened(activity, web, client, "app://place/118"));
        assertEquals(Intent.ACTION_VIEW + " http://minsk.example/", opened(activity, web, client, "http://minsk.example/"));

        // A category link here does not start a screen. It swaps to the sights page, and both the
        // pager and the action bar navigation must show page 1 so the two stay in step.
        client.shouldOverrideUrlLoading(web, "app://t_sight");
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void placeLinkWhoseScreenIsLeftBeforeThePlaceLoadsOpensNothing() throws Exception {
        CityInfoActivity activity = AppHost.openMenu(4);
        WebView web = (WebView) AppHost.page(activity, 0).findViewById(R.id.web_view);
        Object database;
        try (ContentProviderClient client = activity.getContentResolver().acquireContentProviderClient(HockeyContentProvider.AUTHORITY)) {
            // The provider's helper object is read by reflection so its monitor can be held. The
            // client is closed straight afterwards; only the helper is needed.
            database = MapsTest.field(client.getLocalContentProvider(), HockeyContentProvider.class, "mDbHelper");
        }
        List<Throwable> failures = new ArrayList<>();
        Thread worker;
        // The database is busy while the user taps the link and leaves the screen.
        synchronized (database) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://place/118");
            // blockedWorker returns the fragment's background thread once it is stuck waiting on
            // the held monitor. That shows the place lookup has started but cannot finish.
            worker = AppHost.blockedWorker(AboutMinskFragment.class);
            // The handler is set while the monitor is still held, so the worker cannot run on and
            // fail before its failures are recorded.
            worker.setUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
            // The activity is paused, stopped and destroyed before the worker may continue. The
            // lookup therefore finishes after its screen is gone.
            AppHost.lifecycle(activity).pause().stop().destroy();
        }
        // Leaving the synchronized block frees the worker. Joining waits until it has finished, so
        // the assertions see its final effect.
        worker.join();

        // The worker must neither throw nor start PlaceDetailsActivity for a screen that no longer
        // exists.
        assertEquals(new ArrayList<Throwable>(), failures);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sightsListTheSightsWithDistancesOnceLocated() {
        // The location is set before the screen opens, so the first fix is already known when the
        // sights list is built.
        GuideTest.locate(53.89, 27.55);
        CityInfoActivity activity = AppHost.openMenu(4);
        activity.swipeToSights();
        AppHost.frames(activity.findViewById(R.id.view_pager));
        ListView list = (ListView) AppHost.page(activity, 1).findViewById(R.id.list);
        // The list starts empty and is filled later, so the test waits for all three sights.
        AppHost.await(() -> list.getAdapter().getCount() == 3);

        View favourite = list.getAdapter().getView(0, null, list);
        assertEquals("Independence Square", ((TextView) favourite.findViewById(R.id.title)).getText().toString());
        assertEquals("910 m", ((TextView) favourite.findViewById(R.id.distance)).getText().toString());

        // The main looper's clock moves six seconds forward before the second fix. The test relies
        // on the screen taking a fix that arrives this much later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        GuideTest.locate(53.898, 27.553);
        shadowOf(Looper.getMainLooper()).idle();
        View moved = list.getAdapter().getView(0, null, list);
        // The second fix sits on the first sight itself, so its distance drops to 0 m.
        assertEquals("0 m", ((TextView) moved.findViewById(R.id.distance)).getText().toString());
    }
}
