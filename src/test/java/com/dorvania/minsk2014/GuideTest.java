/*
 * Covers the city guide: category tiles and their counts, the category list with distances and
 * search, photo loading into reused list cells, place details, and the distance and phone-number
 * helpers. place reads one stored place through the provider, and locate gives the emulated
 * location manager a GPS fix. CityInfoTest also calls locate. The photo test serves a PNG from a
 * local HTTP server and holds the reply back until a cell has been bound to another place.
 */
package com.dorvania.minsk2014;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.SearchView;

import com.dorvania.minsk2014.activity.MinskGuideActivity;
import com.dorvania.minsk2014.activity.PlaceDetailsActivity;
import com.dorvania.minsk2014.activity.PlaceMapActivity;
import com.dorvania.minsk2014.activity.PlacesCategoryListActivity;
import com.dorvania.minsk2014.adapter.PlaceListAdapter;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Place;
import com.dorvania.minsk2014.utils.AppUtils;
import com.dorvania.minsk2014.utils.ResourceUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import static com.dorvania.minsk2014.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * The cursor is closed as soon as the Place is built, so the Place must copy what it needs
     * from the first row.
     */
    static Place place(int id) {
        try (Cursor cursor = AppHost.app().getContentResolver().query(
                Uri.withAppendedPath(HockeyContract.Places.CONTENT_URI, String.valueOf(id)), null, null, null, null)) {
            cursor.moveToFirst();
            return new Place(cursor);
        }
    }

    /**
     * The device reports its position.
     */
    static void locate(double latitude, double longitude) {
        // The fine location permission is granted and the GPS provider enabled before the fix is
        // simulated. The app reads positions only from that provider.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both wall-clock and elapsed-realtime times are set to now, so the fix has an age of
        // zero.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void guideTilesShowTheirCountsAndOpenTheirPlaces() {
        MinskGuideActivity guide = AppHost.openMenu(1);

        View bars = guide.findViewById(R.id.category_bar);
        assertEquals("Bars", text(bars, R.id.category_title));
        // The tile shows how many places that category holds: two bars and four sights.
        assertEquals("2", text(bars, R.id.category_count));
        assertEquals("4", text(guide.findViewById(R.id.category_sight), R.id.category_count));

        bars.performClick();
        PlacesCategoryListActivity list = AppHost.follow(guide);
        assertEquals("Bars", list.getActionBar().getTitle());

        // The hotels tile's location button starts the map instead of the list.
        guide.findViewById(R.id.category_hotels).findViewById(R.id.location).performClick();
        Intent map = shadowOf(guide).getNextStartedActivity();
        assertEquals(PlaceMapActivity.class.getName(), map.getComponent().getClassName());
    }

    @Test
    public void categoryListShowsFavouritesFirstDistancesAndNarrowsToASearch() {
        Activity championship = AppHost.start();
        locate(53.89, 27.55);
        PlacesCategoryListActivity.launch(championship, "t_bar");
        PlacesCategoryListActivity activity = AppHost.follow(championship);
        ListView list = (ListView) activity.findViewById(R.id.list);
        AppHost.await(() -> list.getAdapter().getCount() == 2);

        // Row 0 holds the favourite alone. Its distance of 2.4 km is measured from the fix set
        // above.
        View favourite = list.getAdapter().getView(0, null, list);
        assertEquals("Beer Hall", text(favourite, R.id.title));
        assertEquals("2.4 km", text(favourite, R.id.distance));
        // Row 1 holds the rest in pairs. With one place left, the right half is INVISIBLE rather
        // than GONE, so the left half keeps its width.
        View pair = list.getAdapter().getView(1, null, list);
        assertEquals("Corner Pub", text(pair.findViewById(R.id.left_item), R.id.title));
        assertEquals(View.INVISIBLE, pair.findViewById(R.id.right_item).getVisibility());

        // A PopupMenu supplies a real Menu for onCreateOptionsMenu to inflate into, which gives
        // access to the search view.
        Menu menu = new PopupMenu(activity, list).getMenu();
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // setQuery without submitting still narrows the list, down to the one place whose name
        // contains corner.
        search.setQuery("corner", false);
        AppHost.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Corner Pub", text(list.getAdapter().getView(0, null, list).findViewById(R.id.left_item), R.id.title));
    }

    @Test
    public void placeCellReusedForAPlaceWithNoPhotoKeepsItsDefaultWhenTheEarlierPhotoArrives() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // Binding to port 0 lets the system choose a free loopback port. The URL below reads the
        // chosen port back.
        HttpServer photos = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        photos.createContext("/", exchange -> {
            try {
                // Each reply waits for the latch, so the photo request stays unanswered while the
                // cell is rebound.
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // An 8 × 8 PNG is written to memory first, so the content length is known before the
            // headers are sent.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        photos.start();
        try {
            Activity championship = AppHost.start();
            PlacesCategoryListActivity.launch(championship, "t_bar");
            PlacesCategoryListActivity activity = AppHost.follow(championship);
            ListView list = (ListView) activity.findViewById(R.id.list);
            AppHost.await(() -> list.getAdapter().getCount() == 2);
            PlaceListAdapter adapter = (PlaceListAdapter) list.getAdapter();
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + photos.getAddress().getPort() + "/101.png";
            Place withPhoto = place(101);
            withPhoto.imageUrls.add(url);
            Place noPhoto = place(105);

            adapter.setData(Arrays.asList(noPhoto));
            View cell = adapter.getView(0, null, list);
            // Measuring and laying out the cell gives the image view a real size. The resize below
            // takes that width and height.
            cell.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
            cell.layout(0, 0, 480, 320);
            ImageView image = (ImageView) cell.findViewById(R.id.place_image);
            // The same cell is bound to the place with a photo, which starts the load, and then
            // back to the place without one while the reply is still held.
            adapter.setData(Arrays.asList(withPhoto));
            adapter.getView(0, cell, list);
            adapter.setData(Arrays.asList(noPhoto));
            adapter.getView(0, cell, list);

            // A second request for the same photo joins the cell's load and hears when it ends.
            AtomicBoolean arrived = new AtomicBoolean();
            Target ends = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    arrived.set(true);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // The request uses the same URL, size and crop as the cell's own load, so the two
            // match.
            Picasso.with(activity).load(url).resize(image.getWidth(), image.getHeight()).centerCrop().into(ends);
            // Only after the request is queued does the server reply. Both the cell's load and
            // this one complete after the cell was rebound.
            answer.countDown();
            // Each pass idles the main looper 100 ms and sleeps 20 ms so the loader's threads can
            // work. After 250 passes, about 30 seconds, the assertion below fails.
            for (int i = 0; i < 250 && !arrived.get(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }

            assertTrue(arrived.get());
            // Even though the earlier photo arrived, the image still shows the default resource
            // for the place's category.
            assertEquals(ResourceUtils.getDefaultPlacePhoto(activity.getResources(), noPhoto.category),
                    shadowOf(image.getDrawable()).getCreatedFromResId());
        } finally {
            photos.stop(0);
        }
    }

    @Test
    public void placeDetailsListPhonesHoursCuisinesAndStationAndDialAPhone() {
        Activity championship = AppHost.start();
        locate(53.89, 27.55);
        PlaceDetailsActivity.launch(championship, place(101));
        PlaceDetailsActivity details = AppHost.follow(championship);
        View screen = details.getWindow().getDecorView();
        // The station row turns visible only after the place and location are processed, so the
        // test waits for it.
        AppHost.await(() -> screen.findViewById(R.id.subway_container).getVisibility() == View.VISIBLE);

        assertEquals("Beer Hall", details.getActionBar().getTitle());
        assertEquals("Kupalauskaja", text(screen, R.id.subway_name));
        assertEquals("2.4 km", text(screen, R.id.distance));
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Ten rows are expected. The positions used below fit a leading row followed by three
        // sections of a heading and two rows each: phones at 2 and 3, hours at 5 and 6, and
        // cuisines at 8 and 9.
        assertEquals(1 + 3 + 3 + 3, list.getAdapter().getCount());
        assertEquals("Phones", text(list.getAdapter().getView(1, null, list), R.id.text));
        assertEquals("Monday - Friday 10:00-22:00", text(list.getAdapter().getView(5, null, list), R.id.open_hour));
        assertEquals("Saturday - Sunday 12:00-20:00", text(list.getAdapter().getView(6, null, list), R.id.open_hour));
        assertEquals("European", text(list.getAdapter().getView(9, null, list), R.id.cousine));

        // Clicking a phone row starts a dial intent whose number keeps only the leading plus and
        // the digits.
        list.performItemClick(null, 3, 0);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+375296000100", dial.getDataString());

        screen.findViewById(R.id.show_on_map).performClick();
        assertEquals(PlaceMapActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void distancesRoundToTensOfMetresAndTenthsOfKilometres() {
        Activity activity = AppHost.start();
        // Below 100 m the metres are truncated: 15.7 gives 15 m. Between 100 m and 1 km they drop
        // to the ten below, so 128 gives 120 m. From 1 km they show tenths, with 1250 becoming 1.3
        // km, so half a tenth rounds up.
        assertEquals("15 m", ResourceUtils.getRoundDistance(activity, 15.7f));
        assertEquals("120 m", ResourceUtils.getRoundDistance(activity, 128f));
        assertEquals("1.3 km", ResourceUtils.getRoundDistance(activity, 1250f));
    }

    @Test
    public void phoneNumbersLoseEverythingButDigitsAndTheLeadingPlus() {
        Activity activity = AppHost.start();
        // Spaces, brackets and dashes are dropped and the leading plus kept. A number without a
        // plus keeps only its digits.
        AppUtils.makePhoneCall(activity, "+375 (17) 200-01");
        assertEquals("tel:+3751720001", shadowOf(activity).getNextStartedActivity().getDataString());
        AppUtils.makePhoneCall(activity, "8 017 200");
        assertEquals("tel:8017200", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
