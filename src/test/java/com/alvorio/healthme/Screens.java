package com.alvorio.healthme;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test support: starts screens through the manifest as the app does, and acts on their lists. */
final class Screens {

    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Extras from key/value pairs; a value that is an Integer is put as an int. */
    static Bundle extras(Object... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) {
                b.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                b.putString((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return b;
    }

    /** Starts the activity that the action resolves to through the manifest. */
    static Activity open(String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        return open(intent);
    }

    /** Creates, starts and resumes the activity that the intent resolves to through the manifest. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        Intent resolved = new Intent(intent);
        if (resolved.getComponent() == null) {
            resolved.addCategory(Intent.CATEGORY_DEFAULT);
        }
        ResolveInfo info = app().getPackageManager().resolveActivity(resolved, 0);
        assertNotNull("no activity answers " + intent, info);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent the app started last, which must have been started. */
    static Intent started() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        return next;
    }

    /** The intent the app started last, checked for its action. */
    static Intent started(String action) {
        Intent next = started();
        assertEquals(action, next.getAction());
        return next;
    }

    /** Opens the screen the app started last. */
    static Activity follow() {
        return open(started());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(AdapterView<?> list, int position) {
        list.performItemClick(list, position, position);
    }

    static void longClick(AdapterView<?> list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list, position, position);
    }

    static void clickChild(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list, flat, child);
    }

    /** The value under key of each row of a list whose rows are maps. */
    static List<String> rows(AdapterView<?> list, String key) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get(key)));
        }
        return values;
    }

    /** The group names of an expandable list. */
    static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> values = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            values.add(String.valueOf(((Map<?, ?>) adapter.getGroup(g)).get("group_nm")));
        }
        return values;
    }

    /** The child names of one group of an expandable list. */
    static List<String> children(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> values = new ArrayList<>();
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            values.add(String.valueOf(((Map<?, ?>) adapter.getChild(group, c)).get("child_nm")));
        }
        return values;
    }

    /** Stores the language the main screen reads. */
    static void language(String code) {
        app().getSharedPreferences("healthme", Activity.MODE_PRIVATE).edit().putString("language", code).commit();
    }

    /** Runs SQL on the database copy that a screen already made. */
    static void database(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app().getDatabasePath("dbhealthme.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql);
        db.close();
    }

    /** The first column of the first row that sql returns from the app's database copy. */
    static String dbValue(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app().getDatabasePath("dbhealthme.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }
}
