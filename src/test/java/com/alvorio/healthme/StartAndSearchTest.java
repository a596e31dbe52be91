/*
 * Checks the launch hand-over and the quick search. The splash screen must start the main screen
 * no sooner than 300 ms. A search opens QUICKSEARCH, whose expandable list groups hits into body,
 * benefit and main topic, and each hit opens its own screen with the hit and language passed on.
 * The helpers chain in a fixed order. main sets zh_HK and clears queued intents, search types the
 * text and clicks, and results takes the QUICKSEARCH intent and opens it. foodDetailExtraRows
 * reuses that chain so the third test can compare a food's extra rows before and after the
 * self-use code.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static com.alvorio.healthme.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndSearchTest {

    private static final String P = "com.alvorio.healthme.";

    @Test
    public void splashOpensTheMainScreenAfter300Ms() throws InterruptedException {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        long begin = System.nanoTime();
        assertEquals(AlvorioSplash.class, open(launch).getClass());

        Intent next = null;
        // Waits up to 250 × 20 ms = 5 s. begin is taken before the splash opens, so the elapsed
        // time covers the splash's whole life.
        for (int i = 0; next == null && i < 250; i++) {
            Thread.sleep(20);
            next = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull("the splash screen started nothing", next);
        // Converts nanoseconds to milliseconds: a start after 320 ms passes, while one after 299
        // ms fails.
        assertTrue((System.nanoTime() - begin) / 1_000_000 >= 300);
        assertEquals(P + "MAINLAYOUT", next.getAction());
        assertEquals(MainLayout.class, open(next).getClass());
    }

    @Test
    public void searchListsBodyBenefitAndGroupHitsEachOpeningItsScreen() {
        Activity search = results(main(), "肺");
        ExpandableListView list = search.findViewById(R.id.ExpBodyBnfy);

        assertEquals(Arrays.asList("身體", "功效", "專題"), groups(list));
        String[] hits = {"肺", "潤肺", "肺燥乾咳"};
        // Parallel to hits: for group g, the action its hit starts and the extra that must carry
        // the hit's name.
        String[][] targets = {{"BODYBENEFIT", "body_typ_nm"}, {"FOODBENEFIT", "header_nm"},
                {"SYNDROMEGROUP", "syndrm_grp_nm"}};
        // The list on each target screen that must have rows; body and topic group screens both
        // use ExpBodyBnfy.
        int[] lists = {R.id.ExpBodyBnfy, R.id.ExpFoodBnfy, R.id.ExpBodyBnfy};
        for (int g = 0; g < hits.length; g++) {
            assertEquals(Collections.singletonList(hits[g]), children(list, g));
            clickChild(list, g, 0);
            Intent next = started(P + targets[g][0]);
            assertEquals(hits[g], next.getStringExtra("header_nm"));
            assertEquals(hits[g], next.getStringExtra(targets[g][1]));
            assertEquals("zh_HK", next.getStringExtra("strlnggTypTxt"));
            Activity screen = open(next);
            assertShows(screen, lists[g]);
            // The three path labels are joined. The body screen (g 0) adds the hit as a third
            // level, the topic group (g 2) stops at two levels, and the benefit screen (g 1) is
            // not checked.
            if (g != 1) {
                assertEquals(g == 0 ? "主頁 > 搜尋 > 肺" : "主頁 > 搜尋", text(screen, R.id.txtPath1)
                        + text(screen, R.id.txtPath2) + text(screen, R.id.txtPath3));
            }
        }

        // The English toggle relabels the groups of the same list in place, and a later click
        // carries the English name and "en".
        search.findViewById(R.id.imgEng).performClick();
        assertEquals(Arrays.asList("Body", "Benefits", "Main topics"), groups(list));
        clickChild(list, 2, 0);
        Intent next = started(P + "SYNDROMEGROUP");
        assertEquals("Dry cough from lung dryness", next.getStringExtra("syndrm_grp_nm"));
        assertEquals("en", next.getStringExtra("strlnggTypTxt"));
        assertShows(open(next), R.id.ExpBodyBnfy);
    }

    @Test
    public void emptyTextDoesNothingAndTheSelfUseCodeShowsTheVideoRow() {
        Activity main = main();
        // Empty search text must start no activity at all.
        search(main, "");
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Before the self-use code, the food detail's extra list holds only the soup row.
        assertEquals(Collections.singletonList("相關湯水"), foodDetailExtraRows(main, "杞子"));

        // Searching the self-use code from resources still starts QUICKSEARCH and also stores
        // self_use_flg Y, after which the video row comes first.
        search(main, app().getString(R.string.selfusecode));
        started(P + "QUICKSEARCH");
        assertEquals("Y", dbValue("SELECT self_use_flg FROM db_info"));
        assertEquals(Arrays.asList("觀看影片", "相關湯水"), foodDetailExtraRows(main, "杞子"));
    }

    private static Activity main() {
        language("zh_HK");
        Activity main = open(P + "MAINLAYOUT", new Bundle());
        // Without this, intents from the main screen's start would be picked up before the
        // search's.
        shadowOf(app()).clearNextStartedActivities();
        return main;
    }

    private static void search(Activity main, String text) {
        ((EditText) main.findViewById(R.id.etSrch)).setText(text);
        main.findViewById(R.id.imgSrch).performClick();
    }

    private static Activity results(Activity main, String text) {
        search(main, text);
        Intent intent = started(P + "QUICKSEARCH");
        assertEquals(text, intent.getStringExtra("header_nm"));
        assertEquals("zh_HK", intent.getStringExtra("strlnggTypTxt"));
        return open(intent);
    }

    /** Searches a food, opens its hit and returns the food detail's extra rows (video, soup). */
    private static java.util.List<String> foodDetailExtraRows(Activity main, String food) {
        // A food search must yield exactly one group whose first child is the food itself.
        ExpandableListView list = results(main, food).findViewById(R.id.ExpBodyBnfy);
        assertEquals(Collections.singletonList("食物"), groups(list));
        clickChild(list, 0, 0);
        Intent next = started(P + "FOODDETAIL");
        assertEquals(food, next.getStringExtra("fd_typ_nm"));
        Activity detail = open(next);
        assertEquals(food, text(detail, R.id.txtSrchItem));
        assertShows(detail, R.id.lvFoodCtgry);
        return rows((ListView) detail.findViewById(R.id.lvextraline), "bnft_typ_nm");
    }

    private static void assertShows(Activity screen, int listId) {
        // The cast to AdapterView lets one helper check both ListView and ExpandableListView ids
        // by their adapter's row count.
        assertTrue(screen.getClass().getSimpleName() + " shows no rows",
                ((android.widget.AdapterView<?>) screen.findViewById(listId)).getAdapter().getCount() > 0);
    }
}
