package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.talbevio.AppItem;
import app.talbevio.FlashPrefs;
import app.talbevio.IdRes;
import app.talbevio.LayoutRes;

/**
 * Chooses the apps whose notifications flash. The chosen apps (FlashPrefs' selected apps) are
 * listed on top, the other launchable apps below, both in name order. A tap on an app moves it to
 * the other list; the adapters save the change. The chosen list shows five rows until expanded.
 */
public class AppsSelectionActivity extends AppCompatActivity {
    private final List<AppItem> selectedApps = new ArrayList<>();
    private final List<AppItem> otherApps = new ArrayList<>();
    private CollapsibleAdapter selectedAdapter;
    private ItemAdapter appsAdapter;
    private boolean expanded = false;
    TextView expandButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.appsSelectionActivity);
        loadApps();

        RecyclerView selectedList = findViewById(IdRes.selectedAppsList);
        selectedList.setLayoutManager(new LinearLayoutManager(this));
        selectedAdapter = new CollapsibleAdapter(this, selectedApps);
        selectedAdapter.setListener((items, position, appId) -> unchoose(position));
        selectedList.setAdapter(selectedAdapter);

        RecyclerView appsList = findViewById(IdRes.installedAppsList);
        appsList.setLayoutManager(new LinearLayoutManager(this));
        appsAdapter = new ItemAdapter(this, otherApps);
        appsAdapter.setListener((items, position, appId) -> choose(position));
        appsList.setAdapter(appsAdapter);

        expandButton = findViewById(IdRes.expandButton);
        expandButton.setOnClickListener(v -> {
            expanded = !expanded;
            expandButton.setText(expanded ? "Show less" : "Show all");
            selectedAdapter.setExpanded(expanded);
        });
    }

    /**
     * Splits the launchable apps, one entry a package and sorted by name, into the chosen and the
     * other apps.
     */
    private void loadApps() {
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppItem> apps = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (seen.add(packageName)) {
                apps.add(new AppItem(info.loadIcon(pm), info.loadLabel(pm).toString(), packageName));
            }
        }
        apps.sort(AppItem::compareWith);
        List<String> chosen = FlashPrefs.getSelectedApps(this);
        for (AppItem app : apps) {
            (chosen.contains(app.getPackageName()) ? selectedApps : otherApps).add(app);
        }
    }

    /**
     * Moves the app at position of the lower list up into the chosen list, in name order. The
     * chosen list is refreshed whole, since its row count depends on whether it is expanded.
     */
    private void choose(int position) {
        if (position < 0 || position >= otherApps.size()) {
            return;
        }
        AppItem app = otherApps.get(position);
        appsAdapter.removeItem(position);
        selectedAdapter.insertItem(app);
        selectedAdapter.setExpanded(expanded);
    }

    private void unchoose(int position) {
        if (position < 0 || position >= selectedApps.size()) {
            return;
        }
        AppItem app = selectedApps.get(position);
        selectedAdapter.removeItem(position);
        appsAdapter.insertItem(app);
        selectedAdapter.setExpanded(expanded);
    }
}
