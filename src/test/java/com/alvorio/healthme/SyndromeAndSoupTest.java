/*
 * Follows the main-topic and soup screens from list to detail. Topics list syndromes. A syndrome
 * opens SYNDROMEGROUP, whose groups hold soups, and a soup opens SOUPDTL, which lists ingredients
 * and shows a how-to text that starts with the topic. Soups are also reached from the soup
 * category and from a food in Simplified Chinese, and an ingredient row opens FOODDETAIL. The
 * imgEng toggle is pressed on list screens that are already open; it relabels them in place, and
 * later clicks carry the new language.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyndromeAndSoupTest {

    private static final String SOUPDTL = "com.alvorio.healthme.SOUPDTL";

    @Test
    public void mainTopicsOpenTheirGroupsAndAGroupsSoupWithItsIllnessInBothLanguages() {
        // extras takes alternating keys and values, here the path parts, header and language a
        // caller would pass.
        Activity topics = open("com.alvorio.healthme.SYNDROME", extras("title", "fd_typ_nm", "strPath1", "主頁",
                "strPath2", "專題", "header_nm", "專題", "strlnggTypTxt", "zh_HK"));
        ListView list = topics.findViewById(R.id.lvBnfy);

        assertEquals(Arrays.asList("咳嗽", "脾胃虛弱"), rows(list, "syndrm_typ_nm"));
        // The second topic's name becomes both header_nm and the third path part of the group
        // screen.
        click(list, 1);
        Intent next = started("com.alvorio.healthme.SYNDROMEGROUP");
        assertEquals("脾胃虛弱", next.getStringExtra("header_nm"));
        assertEquals("脾胃虛弱", next.getStringExtra("strPath3"));
        Activity group = open(next);
        ExpandableListView groups = group.findViewById(R.id.ExpBodyBnfy);
        assertEquals("脾胃虛弱", text(group, R.id.txtSrchItem));
        assertEquals(Arrays.asList("食慾不振", "氣血不足"), groups(groups));
        assertEquals(Arrays.asList("杞子紅棗茶", "淮山紅棗湯"), children(groups, 1));
        // First soup of the second group, which carries the syndrome code and sequence number
        // checked next.
        clickChild(groups, 1, 0);
        next = started(SOUPDTL);
        assertEquals("杞子紅棗茶", next.getStringExtra("soup_typ_nm"));
        assertEquals(2, next.getIntExtra("syndrm_typ_cd", 0));
        assertEquals(2, next.getIntExtra("syndrm_seq_nmbr", 0));
        Activity soup = open(next);
        // Reached from a group, the how-to has a 病症 line after the topic; reached from the
        // category it does not, as checked further down.
        assertTrue(text(soup, R.id.txtHowToDoTxt).startsWith("適用專題: 脾胃虛弱\n\n病症: 面色蒼白\n\n杞子及紅棗洗淨"));
        assertEquals(Arrays.asList("杞子", "紅棗"), rows(soup.findViewById(R.id.lvSoupDtl), "fd_typ_nm"));

        // The toggle changes the rows of the list that is already shown; the click below then
        // opens the group in English.
        topics.findViewById(R.id.imgEng).performClick();
        assertEquals(Arrays.asList("Cough", "Weak spleen and stomach"), rows(list, "syndrm_typ_nm"));
        click(list, 0);
        group = follow();
        groups = group.findViewById(R.id.ExpBodyBnfy);
        // In English the group's name is shown in txtSrchItemSmall rather than txtSrchItem.
        assertEquals("Cough", text(group, R.id.txtSrchItemSmall));
        assertEquals(Arrays.asList("Dry cough from lung dryness", "Heat cough with phlegm"), groups(groups));
        // The group headers are in English, but the soup child keeps its Chinese name.
        assertEquals(Arrays.asList("西洋菜湯"), children(groups, 1));
    }

    @Test
    public void theSoupCategoryListsSoupsWhoseDetailShowsIngredientsAndHowToAndOpensAFood() {
        // ctgry_typ_cd is passed as an int, next to the header and its remark.
        Activity soups = open("com.alvorio.healthme.SOUPITEM", extras("strPath1", "主頁", "strPath2", "食物",
                "ctgry_typ_cd", 17, "header_nm", "湯水", "header_remark", "家常湯水", "strlnggTypTxt", "zh_HK"));
        ListView list = soups.findViewById(R.id.lvSoupItem);

        assertEquals(Arrays.asList("雪梨川貝湯", "西洋菜湯", "淮山紅棗湯", "杞子紅棗茶"), rows(list, "soup_typ_nm"));
        // Parallel to the soup names: each soup's topic, in the same row order.
        assertEquals(Arrays.asList("咳嗽", "咳嗽", "脾胃虛弱", "脾胃虛弱"), rows(list, "syndrm_typ_nm"));
        click(list, 1);
        Intent next = started(SOUPDTL);
        assertEquals("西洋菜湯", next.getStringExtra("soup_typ_nm"));
        Activity soup = open(next);
        ListView items = soup.findViewById(R.id.lvSoupDtl);
        assertEquals("西洋菜湯", text(soup, R.id.txtSrchItem));
        assertEquals(Arrays.asList("西洋菜", "紅蘿蔔", "紅棗"), rows(items, "fd_typ_nm"));
        // Amounts are read back as strings, one per ingredient in the same order as the names
        // above.
        assertEquals(Arrays.asList("600", "1", "4"), rows(items, "unit_amt"));
        assertEquals(Arrays.asList("克", "個", "粒"), rows(items, "unit_typ_nm"));
        String howTo = text(soup, R.id.txtHowToDoTxt);
        assertTrue(howTo.startsWith("適用專題: 咳嗽\n\n西洋菜洗淨"));
        // Without a syndrome code from a group, no illness line is added.
        assertFalse(howTo.contains("病症"));
        click(items, 1);
        next = started("com.alvorio.healthme.FOODDETAIL");
        assertEquals("紅蘿蔔", next.getStringExtra("fd_typ_nm"));
        // strPath3 becomes the ingredient's food category, not the soup.
        assertEquals("蔬菜", next.getStringExtra("strPath3"));
        assertEquals("紅蘿蔔", text(open(next), R.id.txtSrchItem));

        soups.findViewById(R.id.imgEng).performClick();
        assertEquals("Soups", text(soups, R.id.txtSrchItem));
        click(list, 1);
        soup = follow();
        items = soup.findViewById(R.id.lvSoupDtl);
        assertEquals(Arrays.asList("Watercress", "Carrot", "Red dates"), rows(items, "fd_typ_nm"));
        assertTrue(text(soup, R.id.txtHowToDoTxt).startsWith("Topics: Cough\n\n"));
        // A second press switches back to Traditional Chinese, so imgEng toggles between the two
        // languages.
        soups.findViewById(R.id.imgEng).performClick();
        assertEquals("湯水", text(soups, R.id.txtSrchItem));
    }

    @Test
    public void aFoodsSoupsOpenTheirDetailInSimplifiedChinese() {
        Activity soups = open("com.alvorio.healthme.SOUP", extras("fd_typ_nm", "红枣", "strPath1", "主页",
                "strPath2", "食物", "strPath3", "中药", "strlnggTypTxt", "zh_CN", "header_nm", "相关汤水",
                "soup_typ_nm", "相关汤水", "strPath4", "红枣"));
        ListView list = soups.findViewById(R.id.lvSoup);

        assertEquals("红枣", text(soups, R.id.txtSrchItem));
        assertEquals(Arrays.asList("西洋菜汤", "山药红枣汤", "枸杞红枣茶"), rows(list, "soup_typ_nm"));
        click(list, 2);
        Intent next = started(SOUPDTL);
        // The third soup passes its code 4, the same code that reopens its detail directly below.
        assertEquals(4, next.getIntExtra("soup_typ_cd", 0));
        assertEquals("枸杞红枣茶", next.getStringExtra("soup_typ_nm"));
        Activity soup = open(next);
        ListView items = soup.findViewById(R.id.lvSoupDtl);
        assertEquals(Arrays.asList("枸杞", "红枣"), rows(items, "fd_typ_nm"));
        assertEquals(Arrays.asList("15", "6"), rows(items, "unit_amt"));
        assertTrue(text(soup, R.id.txtHowToDoTxt).startsWith("适用专题: 脾胃虚弱\n\n枸杞及红枣洗净"));
        click(items, 0);
        assertEquals("枸杞", started("com.alvorio.healthme.FOODDETAIL").getStringExtra("fd_typ_nm"));

        soups.findViewById(R.id.imgEng).performClick();
        // Two presses starting from zh_CN end in Traditional Chinese, so the header shows 紅棗
        // rather than 红枣.
        soups.findViewById(R.id.imgEng).performClick();
        assertEquals("紅棗", text(soups, R.id.txtSrchItem));

        // Opening by fd_typ_cd 2 lists the same soups as opening by name.
        Activity byCode = open("com.alvorio.healthme.SOUP", extras("fd_typ_cd", 2, "fd_typ_nm", "红枣",
                "strPath1", "主页", "strlnggTypTxt", "zh_CN"));
        assertEquals(Arrays.asList("西洋菜汤", "山药红枣汤", "枸杞红枣茶"), rows(byCode.findViewById(R.id.lvSoup), "soup_typ_nm"));
        // A detail opened with only soup_typ_cd 4 shows the same two ingredients, read here from
        // lvFoodCtgry.
        Activity byNumber = open(SOUPDTL, extras("soup_typ_cd", 4, "strPath1", "主页", "strlnggTypTxt", "zh_CN"));
        assertEquals(Arrays.asList("枸杞", "红枣"), rows(byNumber.findViewById(R.id.lvFoodCtgry), "fd_typ_nm"));
    }

    @Test
    public void aSoupWithAVideoShowsItFirstAndAZeroAmountShowsTheReasonableAmount() {
        Activity soups = open("com.alvorio.healthme.SOUPITEM", extras("strlnggTypTxt", "zh_HK"));
        // These edits come after the list opened but before the click, so they affect the detail
        // that the click opens.
        database("UPDATE db_info SET self_use_flg = 'Y'");
        // Setting one ingredient's amount to zero makes its row show no amount and the unit 適量.
        database("UPDATE soup_dtl SET unit_amt = 0 WHERE soup_typ_cd = 1 AND fd_typ_cd = 11");
        click(soups.findViewById(R.id.lvSoupItem), 0);
        ListView items = follow().findViewById(R.id.lvSoupDtl);

        assertEquals(Arrays.asList("觀看影片", "雪梨", "川貝", "百合"), rows(items, "fd_typ_nm"));
        // Both the video row and the zero-amount row read back as "null"; the other two keep their
        // amounts.
        assertEquals(Arrays.asList("null", "null", "10", "20"), rows(items, "unit_amt"));
        assertEquals("適量", rows(items, "unit_typ_nm").get(1));
        click(items, 0);
        Intent video = started(Intent.ACTION_VIEW);
        assertEquals("vnd.youtube://pearsoup001", video.getDataString());
        // Indices count the video row, so index 1 is the first ingredient, which opens its food
        // detail.
        click(items, 1);
        assertEquals("雪梨", started("com.alvorio.healthme.FOODDETAIL").getStringExtra("fd_typ_nm"));
    }
}
