/*
 * Robolectric tests for MainActivity that check its app list, the system-app toggle, row picking,
 * launching a package and the about dialog. Before each test, setUp adds two packages to the
 * shadow package manager: a plain one with a launcher activity and a system-flagged one without.
 * It then builds the activity, so the list is filled from those two packages. Tests drive views by
 * id and read the results from the list adapter, the latest toast, the activity's queue of started
 * intents and the latest dialog.
 */
package com.peltara.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    /**
     * Shadow of the application's package manager; packages installed through it are what the
     * activity sees when it queries installed apps.
     */
    private final ShadowPackageManager packages =
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    /**
     * Builds a minimal PackageInfo whose application label and flags drive both how its row reads
     * and whether it counts as a system app.
     */
    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        packages.installPackage(info);
    }

    @Before
    public void setUp() {
        install("com.example.notes", "Notes", 0);
        install("com.example.core", "Core", ApplicationInfo.FLAG_SYSTEM);
        // Only the notes package gets a MAIN/LAUNCHER activity, so starting it can resolve an
        // intent while the core package has nothing to launch.
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
        // Must come after the installs, since the activity reads the package list while it is
        // being set up.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Reads every adapter item as a string; rows look like "Notes:\ncom.example.notes", with the
     * label, a colon, a newline, then the package name.
     */
    private List<String> rows() {
        ListView list = activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    /**
     * Types a package name into the text box and presses the start button.
     */
    private void startWith(String pkg) {
        ((TextView) activity.findViewById(R.id.textBox)).setText(pkg);
        activity.findViewById(R.id.button).performClick();
    }

    @Test
    public void listsNonSystemAppsAtLaunch() {
        assertTrue(rows().contains("Notes:\ncom.example.notes"));
        assertFalse(rows().contains("Core:\ncom.example.core"));
    }

    @Test
    public void buttonTogglesSystemApps() {
        Button toggle = activity.findViewById(R.id.button2);
        toggle.performClick();
        assertTrue(rows().contains("Core:\ncom.example.core"));
        assertTrue(rows().contains("Notes:\ncom.example.notes"));
        // Both expected labels are checked, so each click must flip the button text as well as the
        // list contents.
        assertEquals("隐藏系统程序", toggle.getText().toString());
        toggle.performClick();
        assertFalse(rows().contains("Core:\ncom.example.core"));
        assertEquals("显示系统程序", toggle.getText().toString());
    }

    @Test
    public void pickingRowFillsBoxAndToasts() {
        ListView list = activity.findViewById(R.id.listView);
        int row = rows().indexOf("Notes:\ncom.example.notes");
        // The row index is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals("com.example.notes", ((TextView) activity.findViewById(R.id.textBox)).getText().toString());
        assertEquals("已选择Notes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startLaunchesOutOfRecentsInNewTask() {
        startWith("com.example.notes");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.notes", started.getComponent().getPackageName());
        // Masking with the two flags checks that both are set while ignoring any other flags on
        // the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
    }

    @Test
    public void startLaunchesNothingForEmptyBoxOrNoLauncher() {
        startWith("");
        assertEquals("应用程序的包名不能为空", ShadowToast.getTextOfLatestToast());
        startWith("com.example.core");
        // getNextStartedActivity returns the oldest unread intent, so null here means neither the
        // empty box nor the package without a launcher started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aboutOpensAuthorPage() {
        activity.findViewById(R.id.button3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("关于", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work the dialog button queued on the main looper, so the started intent exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.appdev.example/u/000000"), view.getData());
    }
}
