package com.dorvania.minsk2014;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.dorvania.minsk2014.activity.ChampionshipActivity;
import com.dorvania.minsk2014.api.db.HockeyContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private static int count(Uri uri) {
        try (Cursor cursor = AppHost.app().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void firstStartImportsTheBundledContentAndOpensChampionship() {
        Activity screen = AppHost.start();

        assertTrue(screen instanceof ChampionshipActivity);
        assertEquals(11, count(HockeyContract.Matches.CONTENT_URI));
        assertEquals(16, count(HockeyContract.Rankings.CONTENT_URI));
        assertEquals(31, count(HockeyContract.Places.CONTENT_URI));
    }
}
