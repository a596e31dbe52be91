/*
 * Checks the tutorial screen and the local database helpers. Each row of the steps table opens a
 * tutorial screen, checks its picture, and checks the teach_nmbr stored after a touch. The
 * database tests show createDataBase copying the bundled database when none exists or when the
 * stored vrsn_nmbr is older (57 against 58), and keeping the copy with its edits otherwise.
 * chkCopyDbFlg and chkExitingUsr report which of these happened. GetLanguage maps the default
 * locale to the language codes the screens use.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Locale;

import static com.alvorio.healthme.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeachAndDatabaseTest {

    private static final String P = "com.alvorio.healthme.";

    @Test
    public void tutorialShowsTheStepPictureAndStoresTheNextStepOnTouch() {
        // action of the real caller, teach_nmbr, page_nmbr, picture, stored teach_nmbr after the touch
        Object[][] steps = {
                {"Teach", 30, 2, R.drawable.teach01, "30"},
                {"TEACH", 0, 0, R.drawable.teach01a, "100"},
                {"Teach", 1, 0, R.drawable.teach01, "10"},
                {"Teach", 10, 1, R.drawable.teachfoodcategory, "20"}};
        for (Object[] step : steps) {
            Activity teach = open(P + step[0], extras("teach_nmbr", step[1], "page_nmbr", step[2]));
            // For step 30 the stored value is set after the screen opens; the touch leaves it at
            // 30.
            if (step[1].equals(30)) {
                database("UPDATE db_info SET teach_nmbr = 30");
            }
            ImageView picture = teach.findViewById(R.id.imgTeach01);
            assertEquals("step " + step[1], step[3], shadowOf(picture.getDrawable()).getCreatedFromResId());

            // A single ACTION_DOWN at (0, 0) is enough to finish the screen and store the next
            // step.
            picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            assertTrue(teach.isFinishing());
            assertEquals("step " + step[1], step[4], dbValue("SELECT teach_nmbr FROM db_info"));
        }
    }

    @Test
    public void aFreshCopyIsMadeOnceThenKeptWithItsChangesAndFlags() throws IOException {
        DataBaseHelper fresh = new DataBaseHelper(app());
        fresh.createDataBase();
        // A first copy reports Y for copied and N for an existing user.
        assertEquals("Y", fresh.chkCopyDbFlg());
        assertEquals("N", fresh.chkExitingUsr());
        assertEquals("58", dbValue("SELECT vrsn_nmbr FROM db_info"));

        database("UPDATE db_info SET self_use_flg = 'Y', teach_nmbr = 30");
        DataBaseHelper kept = new DataBaseHelper(app());
        kept.createDataBase();
        // A second run finds the current copy: nothing is copied, the user counts as existing, and
        // the edits above survive.
        assertEquals("N", kept.chkCopyDbFlg());
        assertEquals("Y", kept.chkExitingUsr());
        assertEquals("Y", kept.getSelfUseFlg());
        assertEquals("N", kept.getPaidVrsnFlg());
        assertEquals("30", dbValue("SELECT teach_nmbr FROM db_info"));
    }

    @Test
    public void aCopyWithoutTheCurrentVersionIsReplacedAndReportsItsSelfUseFlag() throws IOException {
        new DataBaseHelper(app()).createDataBase();
        // Lowering vrsn_nmbr to 57 makes the next createDataBase treat the copy as outdated.
        database("UPDATE db_info SET vrsn_nmbr = 57, self_use_flg = 'Y', teach_nmbr = 30");

        DataBaseHelper helper = new DataBaseHelper(app());
        helper.createDataBase();
        assertEquals("Y", helper.chkCopyDbFlg());
        assertEquals("Y", helper.chkExitingUsr());
        // The old copy's self_use_flg Y is still reported, though the replaced table holds 58, N
        // and 0.
        assertEquals("Y", helper.getSelfUseFlg());
        assertEquals("58 N 0", dbValue("SELECT vrsn_nmbr || ' ' || self_use_flg || ' ' || teach_nmbr FROM db_info"));
    }

    @Test
    public void languageFollowsTheDefaultLocale() {
        // The default locale is restored in finally so that later tests keep the runner's locale.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("zh_CN", new GetLanguage().getLanguage());
            Locale.setDefault(Locale.US);
            assertEquals("en", new GetLanguage().getLanguage());
            Locale.setDefault(Locale.forLanguageTag("zh-HK"));
            assertEquals("zh_HK", new GetLanguage().getLanguage());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
