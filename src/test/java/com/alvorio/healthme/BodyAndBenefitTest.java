/*
 * Drives the body-part and benefit screens through their manifest actions. It checks each list,
 * the intent a tapped row starts, and for most taps the food page that intent opens. Each test
 * opens a screen with the extras a caller would pass and reads groups and children by their
 * group_nm and child_nm keys. It clicks a row, then takes the started intent off Robolectric's
 * queue with started, so every click is followed by its own started call. Tapping imgEng switches
 * the same screen to English, and the checks repeat with English names and the "en" language
 * extra.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.alvorio.healthme.Screens.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BodyAndBenefitTest {

    /**
     * Action that every benefit tap in these tests is expected to start; started(FOODBENEFIT)
     * fails if the next queued intent has any other action.
     */
    private static final String FOODBENEFIT = "com.alvorio.healthme.FOODBENEFIT";

    @Test
    public void bodyPartsGroupTheirBenefitsAndOpenTheFoodsForOneInBothLanguages() {
        Activity body = open("com.alvorio.healthme.BODY", extras("title", "fd_typ_nm", "strlnggTypTxt", "zh_HK"));
        ExpandableListView parts = body.findViewById(R.id.ExpBodyBnfy);

        assertEquals("身體", text(body, R.id.txtSrchItem));
        // Group 1 is the lung entry, as the English check later shows with "Lung", and its two
        // benefits are read next.
        assertEquals(Arrays.asList("眼", "肺", "心", "脾胃", "皮膚", "全身"), groups(parts));
        assertEquals(Arrays.asList("潤肺", "止咳化痰"), children(parts, 1));
        // Child 1 of group 1 is the second benefit, so the started intent carries it as header_nm
        // and the screen title as strPath2.
        clickChild(parts, 1, 1);
        Intent next = started(FOODBENEFIT);
        assertEquals("止咳化痰", next.getStringExtra("header_nm"));
        assertEquals("身體", next.getStringExtra("strPath2"));
        assertEquals("zh_HK", next.getStringExtra("strlnggTypTxt"));
        Activity foods = open(next);
        assertEquals("止咳化痰", text(foods, R.id.txtSrchItem));
        assertEquals(Arrays.asList("中藥", "水果"), groups(foods.findViewById(R.id.ExpFoodBnfy)));

        // The test keeps using parts after the toggle without looking it up again, so it relies on
        // the screen refilling the same ExpandableListView in English.
        body.findViewById(R.id.imgEng).performClick();
        assertEquals("Body", text(body, R.id.txtSrchItem));
        assertEquals("Lung", groups(parts).get(1));
        assertEquals(Arrays.asList("Moisten lung", "Relieve cough and phlegm"), children(parts, 1));
        // Group 4, child 0 is the first benefit under the fifth body part, which the English data
        // gives as Moisturise skin.
        clickChild(parts, 4, 0);
        next = started(FOODBENEFIT);
        assertEquals("Moisturise skin", next.getStringExtra("header_nm"));
        assertEquals("Body", next.getStringExtra("strPath2"));
        assertEquals("en", next.getStringExtra("strlnggTypTxt"));
    }

    @Test
    public void aBodyPartFromSearchGroupsItsFoodsWithTheirBenefitsOnIt() {
        // With body_typ_nm the screen turns around: foods become the groups, and the benefits each
        // food has for that body part become the children.
        Activity page = open("com.alvorio.healthme.BODYBENEFIT", extras("header_nm", "肺", "strPath1", "主頁",
                "strPath2", "搜尋", "strlnggTypTxt", "zh_HK", "body_typ_nm", "肺"));
        ExpandableListView foods = page.findViewById(R.id.ExpBodyBnfy);

        assertEquals("肺", text(page, R.id.txtSrchItem));
        assertEquals(Arrays.asList("川貝", "淮山", "百合", "西洋菜", "雪梨"), groups(foods));
        assertEquals(Arrays.asList("潤肺"), children(foods, 1));
        assertEquals(Arrays.asList("潤肺", "止咳化痰"), children(foods, 2));
        clickChild(foods, 2, 1);
        Intent next = started(FOODBENEFIT);
        assertEquals("止咳化痰", next.getStringExtra("header_nm"));
        // The body part reaches the next page as a path step with a " > " prefix, and the same
        // prefixed text stays on screen after the language switch.
        assertEquals(" > 肺", next.getStringExtra("strPath3"));
        assertEquals(Arrays.asList("中藥", "水果"), groups(open(next).findViewById(R.id.ExpFoodBnfy)));

        page.findViewById(R.id.imgEng).performClick();
        assertEquals(" > 肺", text(page, R.id.txtPath3));
        assertEquals(Arrays.asList("Fritillaria bulb", "Chinese yam", "Lily bulb", "Watercress", "Asian pear"),
                groups(foods));
        assertEquals(Arrays.asList("Moisten lung", "Relieve cough and phlegm"), children(foods, 2));
        clickChild(foods, 4, 0);
        next = started(FOODBENEFIT);
        assertEquals("Moisten lung", next.getStringExtra("header_nm"));
        assertEquals("en", next.getStringExtra("strlnggTypTxt"));
    }

    @Test
    public void aFoodFromItsCodeGroupsItsBodyPartsAndOpensTheFoodsForABenefit() {
        // Here a food code and name are given instead, so the groups are the body parts that food
        // acts on, each holding that food's benefits.
        Activity page = open("com.alvorio.healthme.BODYBENEFIT", extras("strPath1", "主頁", "strPath2", "食物",
                "strlnggTypTxt", "zh_HK", "fd_typ_cd", 2, "fd_typ_nm", "紅棗"));
        ExpandableListView bodies = page.findViewById(R.id.ExpBodyBnfy);

        assertEquals(Arrays.asList("心", "脾胃"), groups(bodies));
        assertEquals(Arrays.asList("安神", "補血"), children(bodies, 0));
        clickChild(bodies, 0, 1);
        assertEquals("補血", started(FOODBENEFIT).getStringExtra("header_nm"));
    }

    @Test
    public void benefitsListTheSelectedOnesAndOpenTheirFoodsInBothLanguages() {
        // BENEFIT is a flat ListView of map rows, read by key, and each row pairs a benefit with
        // its body part.
        Activity screen = open("com.alvorio.healthme.BENEFIT", extras("title", "fd_typ_nm", "strPath1", "主頁",
                "strPath2", "功效", "header_nm", "功效", "strlnggTypTxt", "zh_HK"));
        ListView list = screen.findViewById(R.id.lvFoodItem);

        assertEquals("功效", text(screen, R.id.txtSrchItem));
        assertEquals(Arrays.asList("潤肺", "止咳化痰", "明目", "保護視力", "安神", "補血", "健脾", "開胃", "潤腸通便",
                "潤膚", "清熱", "增強抵抗力"), rows(list, "bnft_typ_nm"));
        assertEquals("眼", rows(list, "body_typ_nm").get(2));
        click(list, 2);
        Intent next = started(FOODBENEFIT);
        assertEquals("明目", next.getStringExtra("header_nm"));
        // In these rows the code is the row position plus one, so row 2 gives 3; the default 0
        // would show that the extra was missing.
        assertEquals(3, next.getIntExtra("bnft_typ_cd", 0));
        // Unlike the body screen, this path step is sent with its " > " prefix already in place.
        assertEquals(" > 功效", next.getStringExtra("strPath2"));
        Activity foods = open(next);
        assertEquals("明目", text(foods, R.id.txtSrchItem));
        ExpandableListView groups = foods.findViewById(R.id.ExpFoodBnfy);
        assertEquals(Arrays.asList("中藥", "蔬菜"), groups(groups));
        assertEquals(Arrays.asList("紅蘿蔔", "苦瓜"), children(groups, 1));

        screen.findViewById(R.id.imgEng).performClick();
        // Row 11 is the last of the twelve rows and is checked in English before it is clicked.
        assertEquals("Boost immunity", rows(list, "bnft_typ_nm").get(11));
        click(list, 11);
        next = started(FOODBENEFIT);
        assertEquals("Boost immunity", next.getStringExtra("header_nm"));
        assertEquals("en", next.getStringExtra("strlnggTypTxt"));
    }
}
