/*
 * Drives the apps selection screen against fake launchable apps added to the shadow package
 * manager, checking which names each of its two lists shows and which packages FlashPrefs holds. A
 * chosen app leaves the installed list for the chosen list and comes back when unchosen, each tap
 * saved at once. The chosen list shows five rows until its expand button is pressed. Both tests
 * read rows through rows(), which also checks that every chosen row's box is ticked and no
 * installed row's is.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.talbevio.FlashPrefs;
import app.talbevio.IdRes;

/** The apps selection screen; the display is tall enough to show every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AppsSelectionTest {
    /**
     * Long enough that its row shows it shortened in the middle, as the cut string in the first
     * test expects.
     */
    private static final String LONG = "Charlie Long Name Of The Charlie Company";

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.registerCamera();
    }

    /** Installs launchable apps with the given names, each in package "p." + name. */
    private static void install(String... names) {
        // Each entry is registered for the main launcher intent, so it is listed like any
        // launchable app; label and package both come from the name, e.g. Alpha in p.Alpha.
        for (String name : names) {
            ResolveInfo info = new ResolveInfo();
            info.nonLocalizedLabel = name;
            info.activityInfo = new ActivityInfo();
            info.activityInfo.name = "Main";
            info.activityInfo.packageName = "p." + name;
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = "p." + name;
            shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
    }

    /** The names shown in a list's rows, top down; only the chosen list's rows show checked. */
    private static List<String> rows(Activity activity, int listId) {
        // Idles 1000 ms so the list reflects the latest tap; only laid-out children are read, so a
        // row scrolled out of view would be missing.
        AppHost.idle(1000);
        RecyclerView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(IdRes.appName)).getText().toString());
            assertEquals(listId == IdRes.selectedAppsList, ((CheckBox) row.findViewById(IdRes.appCheckBox)).isChecked());
        }
        return names;
    }

    private static void tap(Activity activity, int listId, int row, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        // The row index counts laid-out children top down, so after a tap moves an app the same
        // index names a different app.
        list.getChildAt(row).findViewById(viewId).performClick();
    }

    @Test
    public void chosenAppsAreSavedAndMoveBetweenTheLists() {
        install("Bravo", "Alpha", LONG);
        Activity activity = Robolectric.buildActivity(AppsSelectionActivity.class).setup().get();
        String cut = "Charlie Long Name …harlie Company";
        assertEquals(Arrays.asList(), rows(activity, IdRes.selectedAppsList));
        // Both lists order by name, not install order; the Flash Alert row, not installed by this
        // test, comes last.
        assertEquals(Arrays.asList("Alpha", "Bravo", cut, "Flash Alert"), rows(activity, IdRes.installedAppsList));

        tap(activity, IdRes.installedAppsList, 1, IdRes.appCard);
        AppHost.idle(1000);
        tap(activity, IdRes.installedAppsList, 0, IdRes.appCheckBox);
        // Saved order follows the taps, Bravo then Alpha, while the chosen list shows them by
        // name.
        assertEquals(Arrays.asList("p.Bravo", "p.Alpha"), FlashPrefs.getSelectedPackages(activity));
        assertEquals(Arrays.asList("Alpha", "Bravo"), rows(activity, IdRes.selectedAppsList));
        assertEquals(Arrays.asList(cut, "Flash Alert"), rows(activity, IdRes.installedAppsList));

        // Row 1 of the chosen list is Bravo; tapping its card unchooses it and it goes back into
        // the installed list in name order.
        tap(activity, IdRes.selectedAppsList, 1, IdRes.appCard);
        assertEquals(Arrays.asList("p.Alpha"), FlashPrefs.getSelectedPackages(activity));
        assertEquals(Arrays.asList("Alpha"), rows(activity, IdRes.selectedAppsList));
        assertEquals(Arrays.asList("Bravo", cut, "Flash Alert"), rows(activity, IdRes.installedAppsList));
    }

    @Test
    public void chosenListShowsFiveRowsUntilExpanded() {
        install("A", "B", "C", "D", "E", "F", "G");
        FlashPrefs.setSelectedApps(AppHost.app(), Arrays.asList("p.G", "p.B", "p.C", "p.D", "p.E", "p.F"));
        Activity activity = Robolectric.buildActivity(AppsSelectionActivity.class).setup().get();
        // Six packages are saved but five rows show, B to F by name; G, sixth by name, is hidden
        // though it was saved first.
        assertEquals(Arrays.asList("B", "C", "D", "E", "F"), rows(activity, IdRes.selectedAppsList));

        tap(activity, IdRes.installedAppsList, 0, IdRes.appCard);
        // Choosing A, row 0 of the installed list, pushes F out of the first five.
        assertEquals(Arrays.asList("A", "B", "C", "D", "E"), rows(activity, IdRes.selectedAppsList));
        activity.findViewById(IdRes.expandButton).performClick();
        assertEquals(Arrays.asList("A", "B", "C", "D", "E", "F", "G"), rows(activity, IdRes.selectedAppsList));
        activity.findViewById(IdRes.expandButton).performClick();
        assertEquals(5, rows(activity, IdRes.selectedAppsList).size());
    }
}
