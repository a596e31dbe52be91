/*
 * Drives the settings and release-note screens through the statically imported Screens helpers,
 * which set the stored language, open activities and return the intents that clicks start. The
 * first test goes from the main screen into settings, checks each link it fires, and then goes
 * back to the main screen. The second test checks the release note's text in two languages and its
 * three buttons. Each click's intent is read before the next click, so the steps must run in the
 * order written.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alvorio.healthme.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndNoteTest {

    /**
     * Prefix of the custom actions these screens answer to, so P + "SETTINGS" is the settings
     * screen's action.
     */
    private static final String P = "com.alvorio.healthme.";

    @Test
    public void settingsOpensTheNoteSharesTheAppLinksTheStoreAndGoesBackToMain() {
        language("zh_HK");
        Activity main = open(P + "MAINLAYOUT", new Bundle());
        // Clears intents queued while the main screen started, so the lookup below sees only what
        // the settings click starts.
        shadowOf(app()).clearNextStartedActivities();
        main.findViewById(R.id.imgSettings).performClick();
        // Leaving the main screen finishes it, and settings receives the stored language in
        // strlnggTypTxt.
        assertTrue(main.isFinishing());
        Intent intent = started(P + "SETTINGS");
        assertEquals("zh_HK", intent.getStringExtra("strlnggTypTxt"));
        Activity settings = open(intent);

        assertEquals("資訊", text(settings, R.id.tvSetting));
        assertEquals("更新內容", text(settings, R.id.tvDplymntNt));
        assertEquals("分享此應用程式", text(settings, R.id.tvShare));
        assertEquals("健康檢查", text(settings, R.id.tvShareHealthMe));

        settings.findViewById(R.id.imgNxtItm).performClick();
        assertEquals(DeploymentNote.class, open(started(P + "DEPLOYMENTNOTE")).getClass());

        settings.findViewById(R.id.imgShare).performClick();
        // Sharing goes through a chooser, so the actual send intent is taken from the chooser's
        // EXTRA_INTENT.
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("健康食療", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.alvorio.healthme"));

        settings.findViewById(R.id.imgShareHealthMe).performClick();
        assertEquals("market://details?id=com.alvorio.healthcheck", started(Intent.ACTION_VIEW).getDataString());

        // Back finishes settings, and the next started activity must be a fresh main screen.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(MainLayout.class, follow().getClass());
    }

    @Test
    public void releaseNoteShowsTheNewestNoteInTheStoredLanguageAndLinksToTheStore() {
        language("zh_CN");
        Activity note = open(P + "DEPLOYMENTNOTE", new Bundle());
        assertEquals("更新内容", text(note, R.id.tvTitle));
        assertEquals("新增枸杞、川贝、西洋菜、木瓜及猕猴桃的资料。", text(note, R.id.tvDplvNt));
        assertEquals("资料只供参考，如有不适请咨询医生。", text(note, R.id.tvDplvNt2));

        note.findViewById(R.id.btRate).performClick();
        assertEquals("market://details?id=com.alvorio.healthme", started(Intent.ACTION_VIEW).getDataString());
        note.findViewById(R.id.btNewVersion).performClick();
        assertEquals("market://details?id=com.alvorio.healthmepaid", started(Intent.ACTION_VIEW).getDataString());
        note.findViewById(R.id.btDone).performClick();
        assertTrue(note.isFinishing());

        // An empty stored language makes the note use the system locale, which gives the English
        // text here.
        language("");
        Activity system = open(P + "DEPLOYMENTNOTE", new Bundle());
        assertEquals("Close", text(system, R.id.btDone));
        assertEquals("Added goji berries, fritillaria bulb, watercress, papaya and kiwi fruit.",
                text(system, R.id.tvDplvNt));

        // Adding a newer deployment row with another env_txt must leave the shown note unchanged.
        database("INSERT INTO dplymnt_info (dply_dt, env_txt) VALUES ('2099-01-01', 'TEST')");
        assertEquals("Added goji berries, fritillaria bulb, watercress, papaya and kiwi fruit.",
                text(open(P + "DEPLOYMENTNOTE", new Bundle()), R.id.tvDplvNt));
    }
}
