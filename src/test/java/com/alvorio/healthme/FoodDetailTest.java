/*
 * Checks the food detail page: its header remark of nature and meridians, its benefits with their
 * body parts, and the extra rows for related soups and a video. It also checks the long press that
 * opens the foods for a benefit. Two tests change the database copy made by a first open, then
 * open the page again to see the video row appear or the benefits give way to a placeholder. The
 * last test calls GetMeridianEntry directly on that copy for three languages.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.alvorio.healthme.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A food's detail page; the meridian names and the page of a food without benefits. */
@RunWith(RobolectricTestRunner.class)
public class FoodDetailTest {

    private static final String FOODDETAIL = "com.alvorio.healthme.FOODDETAIL";

    /** The extras FoodItem puts for a food of a category. */
    private static Bundle fromFoodItem(int code, String name, int category, String categoryName) {
        // strPath3 carries the category name as the last path step.
        return extras("fd_typ_cd", code, "fd_typ_nm", name, "ctgry_typ_cd", category, "strPath1", "主頁",
                "strPath2", "食物", "strPath3", categoryName, "strlnggTypTxt", "zh_HK");
    }

    @Test
    public void showsBenefitsByBodyPartWithTheRemarkAndOpensSoupsAndFoodsForABenefit() {
        Activity detail = open(FOODDETAIL, fromFoodItem(3, "淮山", 1, "中藥"));
        ListView benefits = detail.findViewById(R.id.lvFoodCtgry);

        assertEquals("淮山", text(detail, R.id.txtSrchItem));
        // The remark joins the food's nature with the meridian list that GetMeridianEntry builds
        // for zh_HK.
        assertEquals(" (性質:平;  歸經:肺經, 脾經, 腎經)", text(detail, R.id.tvHdrRmk));
        assertEquals(Arrays.asList("潤肺", "健脾", "開胃"), rows(benefits, "bnft_typ_nm"));
        // A body part repeats when two benefits act on the same part.
        assertEquals(Arrays.asList("肺", "脾胃", "脾胃"), rows(benefits, "body_typ_nm"));

        ListView extra = detail.findViewById(R.id.lvextraline);
        assertEquals(Arrays.asList("相關湯水"), rows(extra, "bnft_typ_nm"));
        click(extra, 0);
        Intent soups = started("com.alvorio.healthme.SOUP");
        assertEquals("淮山", soups.getStringExtra("fd_typ_nm"));
        assertEquals(Arrays.asList("淮山紅棗湯"), rows((ListView) open(soups).findViewById(R.id.lvSoup), "soup_typ_nm"));

        // longClick calls the long-press listener directly, because a long press, not a tap, opens
        // the foods for a benefit; position 1 gives benefit code 7.
        longClick(benefits, 1);
        Intent foods = started("com.alvorio.healthme.FOODBENEFIT");
        assertEquals("健脾", foods.getStringExtra("header_nm"));
        assertEquals(7, foods.getIntExtra("bnft_typ_cd", 0));
        assertEquals("健脾", text(open(foods), R.id.txtSrchItem));

        ((ImageView) detail.findViewById(R.id.imgEng)).performClick();
        // The list is looked up again after the toggle rather than reused.
        benefits = detail.findViewById(R.id.lvFoodCtgry);
        assertEquals("Chinese yam", text(detail, R.id.txtSrchItem));
        assertEquals(Arrays.asList("Moisten lung", "Strengthen the spleen", "Whet the appetite"),
                rows(benefits, "bnft_typ_nm"));
        longClick(benefits, 2);
        assertEquals("Whet the appetite", started("com.alvorio.healthme.FOODBENEFIT").getStringExtra("header_nm"));
    }

    @Test
    public void theVideoRowShowsOnlyForSelfUseAndOpensTheVideo() {
        // These extras carry no fd_typ_cd, so the food is given by name only.
        Bundle goji = extras("fd_typ_nm", "杞子", "ctgry_typ_cd", 1, "strPath1", "主頁", "strlnggTypTxt", "zh_HK");
        Activity detail = open(FOODDETAIL, goji);
        assertEquals(Arrays.asList("相關湯水"), rows((ListView) detail.findViewById(R.id.lvextraline), "bnft_typ_nm"));

        // Once self_use_flg is set, the video row is added ahead of the soups row and becomes row
        // 0.
        database("UPDATE db_info SET self_use_flg = 'Y'");
        detail = open(FOODDETAIL, goji);
        ListView extra = detail.findViewById(R.id.lvextraline);
        assertEquals(Arrays.asList("觀看影片", "相關湯水"), rows(extra, "bnft_typ_nm"));
        click(extra, 0);
        // The video row starts a view intent for a URI rather than a screen of this app, so its
        // data string is checked instead of opening it.
        Intent video = started(Intent.ACTION_VIEW);
        assertEquals("vnd.youtube://gojivideo01", video.getDataString());
    }

    @Test
    public void aFoodWithoutBenefitsShowsOnlyTheProvideLaterRowWhichOpensNothing() {
        Activity detail = open(FOODDETAIL, fromFoodItem(12, "蘋果", 3, "水果"));
        assertEquals(Arrays.asList("健脾", "潤腸通便"), rows((ListView) detail.findViewById(R.id.lvFoodCtgry), "bnft_typ_nm"));
        // Removing every benefit of food 12 makes the reopened page show the placeholder row.
        database("DELETE FROM food_benefit WHERE fd_typ_cd = 12");

        detail = open(FOODDETAIL, fromFoodItem(12, "蘋果", 3, "水果"));
        ListView benefits = detail.findViewById(R.id.lvFoodCtgry);
        assertEquals(Arrays.asList("稍後提供"), rows(benefits, "bnft_typ_nm"));
        // The placeholder's code is 0, which rows turns into the string "0".
        assertEquals(Arrays.asList("0"), rows(benefits, "bnft_typ_cd"));
        assertEquals("", text(detail, R.id.tvHdrRmk));
        longClick(benefits, 0);
        // A null next intent shows that the placeholder's long press started nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void meridianEntriesAreJoinedPerLanguageAndAFoodWithoutGivesNull() {
        // Opening a page first creates the database copy that the direct read below needs.
        open(FOODDETAIL, fromFoodItem(3, "淮山", 1, "中藥"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app().getDatabasePath("dbhealthme.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        GetMeridianEntry entries = new GetMeridianEntry();

        assertEquals("肺經, 脾經, 腎經", entries.getMrdnEntryLst(3, db, "zh_HK"));
        assertEquals("肺经, 脾经, 肾经", entries.getMrdnEntryLst(3, db, "zh_CN"));
        assertEquals("Lung meridian, Spleen meridian, Kidney meridian", entries.getMrdnEntryLst(3, db, "en"));
        // Food 7 has no meridian rows, and the method returns null for it rather than an empty
        // string.
        assertNull(entries.getMrdnEntryLst(7, db, "en"));
        db.close();
    }
}
