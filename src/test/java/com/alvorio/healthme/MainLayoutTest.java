/*
 * Checks the main screen: the first run that copies the database and starts the tutorial and
 * release note, and the six topic rows with the screen each opens. It also checks that the back
 * key and the exit menu move the task back, and that the language toggle is kept in the healthme
 * preferences. The stored language is set before each open that depends on it, because the screen
 * reads it as it starts.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

import static com.alvorio.healthme.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainLayoutTest {

    private static final String MAIN = "com.alvorio.healthme.MAINLAYOUT";

    @Test
    public void firstRunCopiesTheDatabaseAndOpensTheReleaseNoteThenTheTutorial() {
        language("zh_HK");
        Activity main = open(MAIN, new android.os.Bundle());

        // A non-empty file at the database path shows that the first run copied the database.
        assertTrue(app().getDatabasePath("dbhealthme.sqlite").length() > 0);
        // The first queued intent is the tutorial; follow then opens the next one, which is the
        // release note.
        Activity teach = open(started("com.alvorio.healthme.TEACH"));
        assertEquals(Teach.class, teach.getClass());
        assertEquals(DeploymentNote.class, follow().getClass());
        assertEquals(6, ((ListView) main.findViewById(R.id.lvMainLayout)).getAdapter().getCount());
    }

    @Test
    public void eachTopicOpensItsScreenAndBackGoesToTheBackground() {
        language("zh_HK");
        Activity main = open(MAIN, new android.os.Bundle());
        // Clears the first-run intents so that each follow below gets the tapped topic's screen.
        shadowOf(app()).clearNextStartedActivities();
        ListView topics = main.findViewById(R.id.lvMainLayout);

        assertEquals(Arrays.asList("最新資料", "食物", "身體", "功效", "專題", "維他命"), rows(topics, "title"));
        // Expected class names for each row, in the same order as the titles.
        String[] screens = {"WhatNews", "FoodCatagory", "Body", "Benefit", "Syndrome", "Vitamins"};
        for (int i = 0; i < screens.length; i++) {
            click(topics, i);
            Activity screen = follow();
            assertEquals(screens[i], screen.getClass().getSimpleName());
        }

        // The back key moves the whole task to the background.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void languageToggleSwitchesTheListAndIsKept() {
        language("zh_HK");
        Activity main = open(MAIN, new android.os.Bundle());
        ((ImageView) main.findViewById(R.id.imgEng)).performClick();

        assertEquals("Health Me", text(main, R.id.txtSrchItem));
        assertEquals("Food", rows((ListView) main.findViewById(R.id.lvMainLayout), "title").get(1));
        // The toggle stores "en" under language, and a freshly opened main screen reads it back.
        assertEquals("en", app().getSharedPreferences("healthme", Activity.MODE_PRIVATE).getString("language", ""));

        Activity again = open(MAIN, new android.os.Bundle());
        assertEquals("Health Me", text(again, R.id.txtSrchItem));
    }

    @Test
    public void optionsMenuOpensTheReleaseNoteAndExits() {
        Activity main = open(MAIN, new android.os.Bundle());
        shadowOf(app()).clearNextStartedActivities();

        // The handler is called directly with a RoboMenuItem that holds only the item id.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.dplynote));
        assertEquals(DeploymentNote.class, follow().getClass());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mnexit));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // Exit moves the task back without starting any screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
