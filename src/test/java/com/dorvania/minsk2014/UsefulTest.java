/*
 * Robolectric tests for the tiles on the screen that AppHost.openMenu(3) opens, a CookiesActivity.
 * Each test opens that screen afresh, clicks one tile by its view id and checks what followed: the
 * next activity picked up with AppHost.follow, the latest alert dialog and the dial intent it
 * starts, or the MediaPlayer shadows a listener records. Checks on list contents that may change
 * go through AppHost.await with a condition rather than a direct assertion.
 */
package com.dorvania.minsk2014;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvania.minsk2014.activity.AnthemActivity;
import com.dorvania.minsk2014.activity.AnthemListActivity;
import com.dorvania.minsk2014.activity.CookiesActivity;
import com.dorvania.minsk2014.activity.MinskMetroActivity;
import com.dorvania.minsk2014.activity.PhraseBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static com.dorvania.minsk2014.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsefulTest {

    @Test
    public void anthemsListShowsTheBundledAnthemsAndOpensOne() {
        CookiesActivity useful = AppHost.openMenu(3);
        useful.findViewById(R.id.container_anthmes).performClick();
        AnthemListActivity anthems = AppHost.follow(useful);
        ListView list = (ListView) anthems.findViewById(R.id.list);
        // Polling until four rows are present lets the adapter be filled after the activity
        // starts; reading the count at once would not allow for that.
        AppHost.await(() -> list.getAdapter().getCount() == 4);

        assertEquals("Anthems", anthems.getActionBar().getTitle());
        assertEquals("Belarus", text(list.getAdapter().getView(0, null, list), R.id.name));
        // A null view and id 0 are enough here: performItemClick hands position 0, the Belarus
        // row, to the list's item click listener.
        list.performItemClick(null, 0, 0);
        AnthemActivity anthem = AppHost.follow(anthems);
        assertEquals("My, Bielarusy", text(anthem.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void hornPlaysItsSound() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source gets a default MediaInfo, since Robolectric's ShadowMediaPlayer rejects a
        // data source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Set before the click so that the player the horn creates is recorded; the assertions
        // then read its shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        CookiesActivity useful = AppHost.openMenu(3);

        useful.findViewById(R.id.container_horn).performClick();

        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void phrasebookShowsATopicsPhrasesAndSwitchesTopics() {
        CookiesActivity useful = AppHost.openMenu(3);
        useful.findViewById(R.id.container_phrasebook).performClick();
        PhraseBookActivity phrasebook = AppHost.follow(useful);
        ListView list = (ListView) phrasebook.findViewById(R.id.list);

        assertEquals(3, list.getAdapter().getCount());
        View yes = list.getAdapter().getView(0, null, list);
        assertEquals("Yes", text(yes, R.id.text_eng));
        assertEquals("Да", text(yes, R.id.text_rus));
        assertEquals("Da", text(yes, R.id.text_translit));

        // Switching the action bar's navigation to item 8 changes topic; the await retries until
        // the first row shows that topic's first phrase.
        phrasebook.getActionBar().setSelectedNavigationItem(8);
        AppHost.await(() -> "Help!".equals(text(list.getAdapter().getView(0, null, list), R.id.text_eng)));
    }

    @Test
    public void taxiSendsTheChosenOperatorToTheDialer() {
        CookiesActivity useful = AppHost.openMenu(3);
        useful.findViewById(R.id.container_taxi).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        // Item 1 is the second operator in the dialog, and its number is what the dial intent must
        // carry.
        shadowOf(dialog).clickOnItem(1);

        Intent dial = shadowOf(useful).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+375291077107", dial.getDataString());
    }

    @Test
    public void metroTileOpensTheScheme() {
        CookiesActivity useful = AppHost.openMenu(3);
        useful.findViewById(R.id.container_metro).performClick();
        MinskMetroActivity metro = AppHost.follow(useful);

        assertEquals("Subway scheme", metro.getActionBar().getTitle());
        ImageView scheme = (ImageView) metro.findViewById(R.id.image);
        // getCreatedFromResId shows the image was loaded from the metro map resource, not merely
        // that some drawable is set.
        assertEquals(R.drawable.cookie_metro_map, shadowOf(scheme.getDrawable()).getCreatedFromResId());
    }
}
