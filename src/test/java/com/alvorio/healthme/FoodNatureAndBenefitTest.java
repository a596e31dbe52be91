/*
 * Checks three grouped food lists. The first groups foods by nature with each food's meridians as
 * the child remark. The second groups foods by meridian with each food's nature as the remark, and
 * the third groups the foods for one benefit by category. Each screen is opened with the extras
 * its caller would send and read through the Screens helpers and the remark helper. A tapped child
 * must start a detail intent that opens on the right food. The last test deletes a benefit's food
 * links in the database copy to reach the placeholder group.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import static com.alvorio.healthme.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Foods by nature, by meridian entry, and for one benefit. */
@RunWith(RobolectricTestRunner.class)
public class FoodNatureAndBenefitTest {

    private static final String FOODDETAIL = "com.alvorio.healthme.FOODDETAIL";
    private static final String FOODBENEFIT = "com.alvorio.healthme.FOODBENEFIT";

    /** The extras FoodItem's Chinese-medicine rows put. */
    private static Bundle fromChineseMedicine(String header) {
        // The header also goes in as soup_typ_nm, and category code 1 is Chinese medicine.
        return extras("header_nm", header, "soup_typ_nm", header, "ctgry_typ_cd", 1, "strPath1", "主頁",
                "strPath2", "食物", "strPath3", "中藥", "strlnggTypTxt", "zh_HK");
    }

    /** The extras FoodDetail's long press puts. */
    private static Bundle fromFoodDetail(int code, String benefit) {
        // The food is always 淮山; only the benefit code and its name vary between callers.
        return extras("bnft_typ_cd", code, "fd_typ_nm", "淮山", "strPath1", "主頁", "strPath2", "食物",
                "strPath3", "中藥", "strlnggTypTxt", "zh_HK", "header_nm", benefit);
    }

    private static String remark(ExpandableListView list, int group, int child) {
        // Reads the remark that a child row holds beside its name under child_rmk_nm; a row
        // without that key fails with a NullPointerException from toString.
        return ((Map<?, ?>) list.getExpandableListAdapter().getChild(group, child)).get("child_rmk_nm").toString();
    }

    @Test
    public void foodNaturesGroupTheFoodsWithTheirMeridiansAndOpenTheDetail() {
        Activity natures = open("com.alvorio.healthme.FOODNATURE", fromChineseMedicine("食物性質"));
        ExpandableListView list = natures.findViewById(R.id.MrdnEntry);

        assertEquals("食物性質", text(natures, R.id.txtSrchItem));
        assertEquals(Arrays.asList("寒", "涼", "平", "溫"), groups(list));
        // The first group is compared as a set, so the order of its four foods is not checked.
        assertEquals(new HashSet<>(Arrays.asList("西洋菜", "蓮藕", "苦瓜", "奇異果")), new HashSet<>(children(list, 0)));
        assertEquals(Arrays.asList("紅棗"), children(list, 3));
        // The child remark lists the food's meridians, here a single one.
        assertEquals("脾經", remark(list, 3, 0));
        clickChild(list, 3, 0);
        Intent detail = started(FOODDETAIL);
        assertEquals("紅棗", detail.getStringExtra("fd_typ_nm"));
        assertEquals(1, detail.getIntExtra("ctgry_typ_cd", 0));
        assertEquals("紅棗", text(open(detail), R.id.txtSrchItem));

        ((ImageView) natures.findViewById(R.id.imgEng)).performClick();
        assertEquals(Arrays.asList("Cold", "Cool", "Neutral", "Warm"), groups(list));
        // The remark switches language along with the names.
        assertEquals("Spleen meridian", remark(list, 3, 0));
        clickChild(list, 3, 0);
        // follow opens the started detail without checking its action, which the earlier tap
        // already checked.
        assertEquals("Red dates", text(follow(), R.id.txtSrchItem));
    }

    @Test
    public void meridianEntriesGroupTheFoodsWithTheirNatureAndOpenTheDetail() {
        Activity meridians = open("com.alvorio.healthme.MERIDIANENTRY", fromChineseMedicine("歸經"));
        ExpandableListView list = meridians.findViewById(R.id.MrdnEntry);

        assertEquals("歸經", text(meridians, R.id.txtSrchItem));
        // Each meridian group holds the foods entering that meridian, with each food's nature as
        // the remark.
        assertEquals(Arrays.asList("肺經", "心經", "脾經", "肝經", "腎經"), groups(list));
        assertEquals(new HashSet<>(Arrays.asList("百合", "川貝")), new HashSet<>(children(list, 1)));
        // Pairs group 3's first child with its remark, which is that food's nature.
        assertEquals(Arrays.asList("菠菜", "涼"), Arrays.asList(children(list, 3).get(0), remark(list, 3, 0)));
        clickChild(list, 3, 0);
        Intent detail = started(FOODDETAIL);
        assertEquals("菠菜", detail.getStringExtra("fd_typ_nm"));
        assertEquals("菠菜", text(open(detail), R.id.txtSrchItem));

        ((ImageView) meridians.findViewById(R.id.imgEng)).performClick();
        assertEquals("Meridian entry", text(meridians, R.id.txtSrchItem));
        // Group 3 keeps its place in English, so the same child is clicked again.
        assertEquals("Liver meridian", groups(list).get(3));
        assertEquals("Spinach", children(list, 3).get(0));
        clickChild(list, 3, 0);
        detail = started(FOODDETAIL);
        assertEquals("en", detail.getStringExtra("strlnggTypTxt"));
        assertEquals("Spinach", text(open(detail), R.id.txtSrchItem));
    }

    @Test
    public void foodsForABenefitAreGroupedByCategoryAndOpenTheDetail() {
        Activity foods = open(FOODBENEFIT, fromFoodDetail(1, "潤肺"));
        ExpandableListView list = foods.findViewById(R.id.ExpFoodBnfy);

        assertEquals("潤肺", text(foods, R.id.txtSrchItem));
        // txtGroupNm puts the benefit name into a lead-in line above the groups.
        assertEquals("有助潤肺的食物：", text(foods, R.id.txtGroupNm));
        assertEquals(Arrays.asList("中藥", "蔬菜", "水果"), groups(list));
        // The Chinese order of the three herbs is compared as a set, while their English order is
        // checked exactly after the toggle.
        assertEquals(new HashSet<>(Arrays.asList("百合", "淮山", "川貝")), new HashSet<>(children(list, 0)));
        assertEquals(Arrays.asList("西洋菜"), children(list, 1));
        clickChild(list, 1, 0);
        Intent detail = started(FOODDETAIL);
        assertEquals("西洋菜", detail.getStringExtra("fd_typ_nm"));
        assertEquals(2, detail.getIntExtra("ctgry_typ_cd", 0));
        // strPath3 becomes the clicked child's category name, here the vegetables group.
        assertEquals("蔬菜", detail.getStringExtra("strPath3"));
        assertEquals("西洋菜", text(open(detail), R.id.txtSrchItem));

        ((ImageView) foods.findViewById(R.id.imgEng)).performClick();
        assertEquals("Moisten lung", text(foods, R.id.txtSrchItem));
        assertEquals(Arrays.asList("Chinese medicine", "Vegetables", "Fruit"), groups(list));
        assertEquals(Arrays.asList("Chinese yam", "Fritillaria bulb", "Lily bulb"), children(list, 0));
        // Group 2 is fruit, and its first food's intent carries category code 3.
        clickChild(list, 2, 0);
        detail = started(FOODDETAIL);
        assertEquals("Asian pear", detail.getStringExtra("fd_typ_nm"));
        assertEquals(3, detail.getIntExtra("ctgry_typ_cd", 0));
        assertEquals("Asian pear", text(open(detail), R.id.txtSrchItem));
    }

    @Test
    public void aBenefitNoFoodHasShowsOnlyTheProvideLaterGroupWhichOpensNothing() {
        ExpandableListView list = open(FOODBENEFIT, fromFoodDetail(5, "安神")).findViewById(R.id.ExpFoodBnfy);
        // Before the deletion, benefit 5 has foods in one category only.
        assertEquals(Arrays.asList("中藥"), groups(list));
        database("DELETE FROM food_benefit WHERE bnft_typ_cd = 5");

        Activity foods = open(FOODBENEFIT, fromFoodDetail(5, "安神"));
        list = foods.findViewById(R.id.ExpFoodBnfy);
        assertEquals("安神", text(foods, R.id.txtSrchItem));
        // With no food left, a single placeholder group holds one empty child, and tapping that
        // child starts nothing.
        assertEquals(Arrays.asList("稍後提供"), groups(list));
        assertEquals(Arrays.asList(""), children(list, 0));
        clickChild(list, 0, 0);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
