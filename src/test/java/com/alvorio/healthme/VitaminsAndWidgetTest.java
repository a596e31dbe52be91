/*
 * Covers the vitamin screens and the two home-screen food widgets. A vitamin opens its benefits,
 * and a long press on a benefit opens FOODBENEFIT. VITAMINSBENEFITFOOD lists a vitamin's rows as
 * one group in each language. The widget tests add each provider through ShadowAppWidgetManager
 * with WidgetHost in place and read the texts shown. They also check that a tap opens FoodDetail
 * for the shown food with the same benefits. Most widget tests open a vitamin screen before adding
 * widgets; the test that adds one first finds an empty name.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static com.alvorio.healthme.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VitaminsAndWidgetTest {

    private static final String VITAMINS = "com.alvorio.healthme.VITAMINS";
    private static final String FOODBENEFIT = "com.alvorio.healthme.FOODBENEFIT";
    /**
     * The five benefit text views a widget fills, in display order.
     */
    private static final int[] BENEFITS = {R.id.tvBnftNm1, R.id.tvBnftNm2, R.id.tvBnftNm3, R.id.tvBnftNm4, R.id.tvBnftNm5};

    /** As on a device, an update by provider reaches each of its widgets (Robolectric lacks this). */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends the provider-wide update to the id-based update with every id of that
            // provider, so widgets from addWidget show what the provider draws.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void vitaminsOpenTheirBenefitsAndALongPressOpensTheFoodsInBothLanguages() {
        Activity vitamins = open(VITAMINS, extras("title", "fd_typ_nm", "strPath1", "主頁", "strPath2", "專題",
                "header_nm", "專題", "strlnggTypTxt", "zh_HK"));
        ListView list = vitamins.findViewById(R.id.lvVitaminsItem);

        assertEquals("維生素", text(vitamins, R.id.txtSrchItem));
        assertEquals(Arrays.asList("維他命A", "維他命C"), rows(list, "vtmns_typ_nm"));
        click(list, 0);
        Intent next = started("com.alvorio.healthme.VITAMINSBENEFIT");
        assertEquals("維他命A", next.getStringExtra("vtmns_typ_nm"));
        assertEquals(1, next.getIntExtra("vtmns_typ_cd", 0));
        Activity benefits = open(next);
        ListView rows = benefits.findViewById(R.id.lvVtmnsBnfy);
        assertEquals("維他命A", text(benefits, R.id.txtSrchItem));
        assertEquals(Arrays.asList("富含維他命A", "保護視力", "明目", "潤膚", "增強抵抗力"), rows(rows, "bnft_typ_nm"));
        // Parallel to the benefit names: the first row's body label is "[食物]", and the others name
        // a body part.
        assertEquals(Arrays.asList("[食物]", "眼", "眼", "皮膚", "全身"), rows(rows, "body_typ_nm"));
        // A long press, not a click, opens the foods for the third benefit, with that benefit as
        // header.
        longClick(rows, 2);
        next = started(FOODBENEFIT);
        assertEquals("明目", next.getStringExtra("header_nm"));
        assertEquals("zh_HK", next.getStringExtra("strlnggTypTxt"));
        Activity foods = open(next);
        assertEquals("明目", text(foods, R.id.txtSrchItem));
        assertEquals(Arrays.asList("中藥", "蔬菜"), groups(foods.findViewById(R.id.ExpFoodBnfy)));

        vitamins.findViewById(R.id.imgEng).performClick();
        assertEquals("Vitamins", text(vitamins, R.id.txtSrchItem));
        click(list, 1);
        // In English the click on row 1 opens vitamin C's benefits.
        rows = follow().findViewById(R.id.lvVtmnsBnfy);
        assertEquals(Arrays.asList("Rich in vitamin C", "Nourish blood", "Moisturise skin", "Boost immunity"),
                rows(rows, "bnft_typ_nm"));
        longClick(rows, 0);
        next = started(FOODBENEFIT);
        assertEquals("Rich in vitamin C", next.getStringExtra("header_nm"));
        assertEquals("en", next.getStringExtra("strlnggTypTxt"));
    }

    @Test
    public void vitaminsBenefitFoodListsTheVitaminsRowsAsOneGroupInEachLanguage() {
        String[][] cases = {{"zh_HK", "維他命A", "食物", "明目", "保護視力", "潤膚", "增強抵抗力"},
                {"zh_CN", "维生素A", "食物", "明目", "保护视力", "润肤", "增强抵抗力"},
                {"en", "Vitamin A", "Food", "Brighten eyes", "Protect eyesight", "Moisturise skin", "Boost immunity"}};
        // Keeps the first screen, the zh_HK one, for the English toggle after the loop.
        Activity first = null;
        for (String[] c : cases) {
            Activity screen = open("com.alvorio.healthme.VITAMINSBENEFITFOOD", extras("vtmns_typ_nm", c[1],
                    "header_nm", c[1], "strlnggTypTxt", c[0], "strPath1", "主頁", "strPath2", "維生素"));
            ExpandableListView list = screen.findViewById(R.id.ExpFoodBnfy);
            assertEquals(c[1], text(screen, R.id.txtSrchItem));
            assertEquals(Collections.singletonList(c[2]), groups(list));
            // Children are compared as a set, so their order is free. The size check rules out a
            // duplicate that the set would hide.
            assertEquals(new HashSet<>(Arrays.asList(c).subList(3, 7)), new HashSet<>(children(list, 0)));
            assertEquals(4, children(list, 0).size());
            first = first == null ? screen : first;
        }

        first.findViewById(R.id.imgEng).performClick();
        ExpandableListView list = first.findViewById(R.id.ExpFoodBnfy);
        assertEquals(Collections.singletonList("Food"), groups(list));
        assertEquals(new HashSet<>(Arrays.asList(cases[2]).subList(3, 7)), new HashSet<>(children(list, 0)));
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void widgetsShowAFoodWithItsBenefitsAndATapOpensItsDetail() {
        open(VITAMINS, extras("strlnggTypTxt", "zh_HK"));
        // Both providers render into R.layout.widget, so the same view ids are read.
        for (View widget : Arrays.asList(addWidget(FoodWidget.class), addWidget(FoodWidget2x3.class))) {
            String food = shown(widget, R.id.tvFdNm);
            HashSet<String> benefits = new HashSet<>();
            for (int id : BENEFITS) {
                benefits.add(shown(widget, id));
            }
            // Unused views show empty text, so dropping "" leaves only the benefits shown.
            benefits.remove("");

            widget.findViewById(R.id.llWidget).performClick();
            // The tap's intent names FoodDetail directly and carries "en", whatever language the
            // opened screen used.
            Intent tap = started();
            assertEquals(FoodDetail.class.getName(), tap.getComponent().getClassName());
            assertEquals(food, tap.getStringExtra("fd_typ_nm"));
            assertEquals("en", tap.getStringExtra("strlnggTypTxt"));
            Activity detail = open(tap);
            // Names of 15 or more characters appear in txtSrchItemSmall; shorter ones appear in
            // txtSrchItem.
            assertEquals(food, text(detail, food.length() >= 15 ? R.id.txtSrchItemSmall : R.id.txtSrchItem));
            assertEquals(new HashSet<>(rows(detail.findViewById(R.id.lvFoodCtgry), "bnft_typ_nm")), benefits);
        }
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void widgetsSpreadTheirBenefitsOverFiveViewsByTheirLimit() {
        open(VITAMINS, extras("strlnggTypTxt", "zh_HK"));
        // Leaves only food 0 and gives it three more benefits, so the widget shows a fixed food
        // with seven benefits.
        database("DELETE FROM food WHERE fd_typ_cd <> 0");
        database("INSERT INTO food_benefit VALUES (0, 1), (0, 2), (0, 5)");
        List<String> all = Arrays.asList("Moisten lung", "Relieve cough and phlegm", "Brighten eyes",
                "Protect eyesight", "Calm the mind", "Boost immunity", "Rich in vitamin A");

        View wide = addWidget(FoodWidget.class);
        assertEquals("Goji berries", shown(wide, R.id.tvFdNm));
        List<String> spread = new ArrayList<>();
        for (int i = 0; i < BENEFITS.length; i++) {
            String[] names = shown(wide, BENEFITS[i]).split(", ");
            // Seven names over five views: the first two views hold two names each, joined by ",
            // ", and the rest hold one, for 2+2+1+1+1 = 7.
            assertEquals(i < 2 ? 2 : 1, names.length);
            spread.addAll(Arrays.asList(names));
        }
        assertEquals(new HashSet<>(all), new HashSet<>(spread));
        assertEquals(7, spread.size());

        View small = addWidget(FoodWidget2x3.class);
        // The small widget shows five distinct names, all from the same seven.
        HashSet<String> five = new HashSet<>();
        for (int id : BENEFITS) {
            five.add(shown(small, id));
        }
        assertEquals(5, five.size());
        assertTrue(all.containsAll(five));
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void widgetsWaitForTheDatabaseAndPickOnlyFoodsThatHaveBenefits() {
        // Before any screen has opened the database, the widget shows an empty food name.
        assertEquals("", shown(addWidget(FoodWidget.class), R.id.tvFdNm));

        open(VITAMINS, extras("strlnggTypTxt", "zh_HK"));
        // Shifting the codes in both tables by 100 keeps each food linked to its benefits; the
        // shown name must still match exactly one food.
        database("UPDATE food SET fd_typ_cd = fd_typ_cd + 100");
        database("UPDATE food_benefit SET fd_typ_cd = fd_typ_cd + 100");
        for (Class<? extends AppWidgetProvider> type : Arrays.asList(FoodWidget.class, FoodWidget2x3.class)) {
            String food = shown(addWidget(type), R.id.tvFdNm);
            assertEquals("1", dbValue("SELECT COUNT(1) FROM food WHERE fd_typ_nm_en = '" + food + "'"));
        }
    }

    private static View addWidget(Class<? extends AppWidgetProvider> type) {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app()));
        // createWidget returns the new widget's id, and getViewFor gives the view built from the
        // RemoteViews last applied to it.
        return host.getViewFor(host.createWidget(type, R.layout.widget));
    }

    private static String shown(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
