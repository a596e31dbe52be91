/*
 * Covers the what's-new list, the food category list and the three ways a category shows its
 * foods. Chinese medicine and fruit appear as flat ListViews, vegetables as an ExpandableListView
 * grouped by kind, and soups open a separate soup screen. Each test opens a screen by its manifest
 * action with extras and checks the rows through the Screens readers. It then clicks a row and
 * checks or opens the started intent with started and follow. The last test changes teach_nmbr in
 * the database copy that a first open made, then reopens the category screen to see the tutorial
 * start.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static com.alvorio.healthme.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** What's new, food categories and the three forms of a category's foods. */
@RunWith(RobolectricTestRunner.class)
public class FoodBrowseTest {

    /**
     * Actions expected on the intents that a tapped food and a tapped category start.
     */
    private static final String FOODDETAIL = "com.alvorio.healthme.FOODDETAIL";
    private static final String FOODITEM = "com.alvorio.healthme.FOODITEM";

    @Test
    public void whatsNewGroupsTheChangedFoodsByCategoryAndOpensTheirDetail() {
        Activity news = open("com.alvorio.healthme.WHATNEWS",
                extras("title", "fd_typ_nm", "strPath1", "主頁", "strlnggTypTxt", "zh_HK"));
        ExpandableListView list = news.findViewById(R.id.ExpBodyBnfy);

        assertEquals("最新消息", text(news, R.id.txtSrchItem));
        // Changed foods are grouped by category, and each group holds only that category's changed
        // foods.
        assertEquals(Arrays.asList("中藥", "蔬菜", "水果"), groups(list));
        assertEquals(Arrays.asList("杞子", "川貝"), children(list, 0));
        assertEquals(Arrays.asList("西洋菜"), children(list, 1));
        assertEquals(Arrays.asList("木瓜", "奇異果"), children(list, 2));
        // Group 2, child 1 is the second changed fruit; its detail intent carries category code 3
        // and the food's name.
        clickChild(list, 2, 1);
        Intent detail = started(FOODDETAIL);
        assertEquals("奇異果", detail.getStringExtra("fd_typ_nm"));
        assertEquals(3, detail.getIntExtra("ctgry_typ_cd", 0));
        assertEquals("奇異果", text(open(detail), R.id.txtSrchItem));

        ((ImageView) news.findViewById(R.id.imgEng)).performClick();
        // In English the two Chinese-medicine foods swap places, so child 1 of group 0 now names a
        // different food than in Chinese.
        assertEquals(Arrays.asList("Chinese medicine", "Vegetables", "Fruit"), groups(list));
        assertEquals(Arrays.asList("Fritillaria bulb", "Goji berries"), children(list, 0));
        clickChild(list, 0, 1);
        detail = started(FOODDETAIL);
        assertEquals("en", detail.getStringExtra("strlnggTypTxt"));
        assertEquals("Goji berries", text(open(detail), R.id.txtSrchItem));
    }

    @Test
    public void chineseMedicineShowsTheNatureAndMeridianRowsAndItsFoods() {
        Activity categories = open("com.alvorio.healthme.FOODCATAGORY",
                extras("title", "fd_typ_nm", "strPath1", "主頁", "strlnggTypTxt", "zh_HK"));
        // Only the category screen has been opened, so a null next intent shows that opening it
        // with the shipped teach_nmbr starts nothing.
        assertNull("no tutorial with the shipped teach_nmbr 0", shadowOf(app()).getNextStartedActivity());
        ListView rows = categories.findViewById(R.id.lvFoodItem);
        assertEquals(Arrays.asList("中藥", "蔬菜", "水果", "湯水"), rows(rows, "ctgry_typ_nm"));

        // Row 0 is the Chinese medicine category; its intent carries code 1 and the row's name as
        // header_nm.
        click(rows, 0);
        Intent item = started(FOODITEM);
        assertEquals("中藥", item.getStringExtra("header_nm"));
        assertEquals(1, item.getIntExtra("ctgry_typ_cd", 0));
        Activity herbs = open(item);
        // Chinese medicine shows a header remark and an extra list above its foods, and the two
        // extra rows open the nature and meridian screens.
        assertEquals("常用食療藥材", text(herbs, R.id.tvHdrRmk));
        ListView extra = herbs.findViewById(R.id.lvextraline);
        assertEquals(Arrays.asList("食物性質", "歸經"), rows(extra, "main_nm"));
        click(extra, 0);
        // The class check proves the action resolves through the manifest to FoodNature.
        assertEquals(FoodNature.class, open(started("com.alvorio.healthme.FOODNATURE")).getClass());
        click(extra, 1);
        Intent meridian = started("com.alvorio.healthme.MERIDIANENTRY");
        assertEquals("歸經", meridian.getStringExtra("header_nm"));
        assertEquals(MeridianEntry.class, open(meridian).getClass());

        ListView foods = herbs.findViewById(R.id.lvFoodItem);
        assertEquals(Arrays.asList("杞子", "百合", "紅棗", "淮山", "川貝"), rows(foods, "fd_typ_nm"));
        // Each food row also carries its nature under ntr_typ_nm, in the same order as the names.
        assertEquals(Arrays.asList("平", "涼", "溫", "平", "涼"), rows(foods, "ntr_typ_nm"));
        // Row 3 is the fourth food, whose detail intent carries food code 3.
        click(foods, 3);
        Intent detail = started(FOODDETAIL);
        assertEquals("淮山", detail.getStringExtra("fd_typ_nm"));
        assertEquals(3, detail.getIntExtra("fd_typ_cd", 0));
        assertEquals("淮山", text(open(detail), R.id.txtSrchItem));

        ((ImageView) herbs.findViewById(R.id.imgEng)).performClick();
        assertEquals("Chinese medicine", text(herbs, R.id.txtSrchItem));
        // The English view has no lvextraline, so the toggle lays the screen out again and the
        // food list must be looked up anew rather than reused.
        assertNull(herbs.findViewById(R.id.lvextraline));
        foods = herbs.findViewById(R.id.lvFoodItem);
        assertEquals(Arrays.asList("Goji berries", "Lily bulb", "Red dates", "Chinese yam", "Fritillaria bulb"),
                rows(foods, "fd_typ_nm"));
    }

    @Test
    public void vegetablesAreGroupedFruitIsAPictureListAndSoupsOpenTheSoupList() {
        Activity categories = open("com.alvorio.healthme.FOODCATAGORY",
                extras("title", "fd_typ_nm", "strPath1", "主頁", "strlnggTypTxt", "zh_HK"));
        ((ImageView) categories.findViewById(R.id.imgEng)).performClick();
        // The language is switched before any row is read, so every check below expects English
        // names.
        ListView rows = categories.findViewById(R.id.lvFoodItem);
        assertEquals("Food", text(categories, R.id.txtSrchItem));
        assertEquals(Arrays.asList("Chinese medicine", "Vegetables", "Fruit", "Soups"), rows(rows, "ctgry_typ_nm"));

        click(rows, 1);
        // follow opens whatever the category tap started, without checking its action.
        Activity vegetables = follow();
        ExpandableListView list = vegetables.findViewById(R.id.ExpBodyBnfy);
        // Vegetables are grouped by kind, and the first group carries the category name itself.
        assertEquals(Arrays.asList("Vegetables", "Leafy greens", "Root vegetables"), groups(list));
        assertEquals(Arrays.asList("Bitter melon", "Winter melon"), children(list, 0));
        assertEquals(Arrays.asList("Spinach", "Watercress"), children(list, 1));
        clickChild(list, 1, 1);
        Intent detail = started(FOODDETAIL);
        assertEquals("Watercress", detail.getStringExtra("fd_typ_nm"));
        assertEquals(2, detail.getIntExtra("ctgry_typ_cd", 0));
        assertEquals("Watercress", text(open(detail), R.id.txtSrchItem));

        click(rows, 2);
        Activity fruit = follow();
        ListView foods = fruit.findViewById(R.id.lvFoodItem);
        assertEquals(Arrays.asList("Apple", "Asian pear", "Kiwi fruit", "Papaya"), rows(foods, "fd_typ_nm"));
        // rows turns each row's img_nm into a string, so the int resource id is compared as its
        // decimal text; all four fruits use the same picture.
        assertEquals(Collections.nCopies(4, String.valueOf(R.drawable.fdfruit)), rows(foods, "img_nm"));
        click(foods, 3);
        detail = started(FOODDETAIL);
        assertEquals("Papaya", detail.getStringExtra("fd_typ_nm"));
        // Papaya is row 3 and carries food code 13.
        assertEquals(13, detail.getIntExtra("fd_typ_cd", 0));
        assertEquals("Papaya", text(open(detail), R.id.txtSrchItem));

        click(rows, 3);
        // The soup category starts the soup screen with code 17 instead of showing a food list.
        Intent soups = started("com.alvorio.healthme.SOUPITEM");
        assertEquals(17, soups.getIntExtra("ctgry_typ_cd", 0));
        assertEquals(4, ((ListView) open(soups).findViewById(R.id.lvSoupItem)).getAdapter().getCount());

        // A search caller sends category code 0 along with the category name, and the same four
        // fruits are still expected.
        Activity found = open(FOODITEM, extras("ctgry_typ_cd", 0, "ctgry_typ_nm", "水果", "header_nm", "Fruit",
                "strPath1", "Main page", "strPath2", "Search", "strlnggTypTxt", "en"));
        assertEquals(Arrays.asList("Apple", "Asian pear", "Kiwi fruit", "Papaya"),
                rows(found.findViewById(R.id.lvFoodItem), "fd_typ_nm"));
    }

    @Test
    public void teachNumberTenOpensTheFoodCategoryTutorial() {
        // This first open creates the database copy that database then updates; with the shipped
        // teach_nmbr it starts nothing, so the queue stays empty.
        open("com.alvorio.healthme.FOODCATAGORY", extras("strlnggTypTxt", "zh_HK"));
        database("UPDATE db_info SET teach_nmbr = 10");

        open("com.alvorio.healthme.FOODCATAGORY", extras("strlnggTypTxt", "zh_HK"));
        // Only the second open sees teach_nmbr 10, and the tutorial intent it starts carries that
        // number and page 1.
        Intent teach = started("com.alvorio.healthme.Teach");
        assertEquals(10, teach.getIntExtra("teach_nmbr", 0));
        assertEquals(1, teach.getIntExtra("page_nmbr", 0));
        assertEquals(Teach.class, open(teach).getClass());
    }
}
