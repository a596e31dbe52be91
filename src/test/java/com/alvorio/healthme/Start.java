/*
 * Boots the app as the launcher does, in two stages: the launch intent's activity is set up, and
 * then the intent it hands over is set up. activityFor joins the two stages by mapping each intent
 * to the class the package manager resolves. Neither stage names a class directly. The output
 * lists the search header and then one line per row of the main list.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher does, with Robolectric as the host: the launcher activity
 * AlvorioSplash, its 300 ms hand-over, and the activity that the started intent resolves to.
 * Prints what the main screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(activityFor(launch), launch).setup();

        ShadowApplication host = shadowOf(app);
        Intent next = null;
        // Polls every 50 ms for up to 5000 ms, because the hand-over happens after a delay rather
        // than during setup.
        for (int waited = 0; next == null && waited < 5000; waited += 50) {
            Thread.sleep(50);
            next = host.getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash screen started nothing");
        }
        Activity main = Robolectric.buildActivity(activityFor(next), next).setup().get();

        System.out.println(((TextView) main.findViewById(R.id.txtSrchItem)).getText());
        ListAdapter rows = ((ListView) main.findViewById(R.id.lvMainLayout)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each adapter row is a map; concatenation prints "null" for a missing title or
            // item_desc_txt key.
            Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
            System.out.println("- " + row.get("title") + ": " + row.get("item_desc_txt"));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityFor(Intent intent) throws ClassNotFoundException {
        // Resolution uses the manifest's intent filters. A null result, meaning no activity
        // declares that intent, becomes an AssertionError that names the intent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("no activity answers " + intent);
        }
        // The unchecked cast holds only if the resolved class really extends Activity.
        return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
    }
}
