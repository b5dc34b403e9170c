package com.talbetra.wgs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start in its host, Robolectric: the launcher activity from the manifest, then each
 * screen the app opens by itself, printed with its visible texts. The app is started twice, as a
 * user would: the first start shows the guide, the next one the home.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		Host.server();
		for (int start = 1; start <= 2; start++) {
			System.out.println("==== start " + start);
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(launch, 0).get(0);
			Activity screen = Host.start(launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
			while (screen != null) {
				final Activity shown = screen;
				Host.pump(() -> shadowOf(shown).peekNextStartedActivity() != null, 5);
				System.out.println("[" + screen.getClass().getSimpleName() + "] "
						+ String.join(" | ", Host.texts(screen.getWindow().getDecorView())));
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next == null && screen instanceof TabActivity) {
					// The tab host records the current tab's content; the system would start it.
					TabHost tabs = ((TabActivity) screen).getTabHost();
					TabHost.TabSpec current = shadowOf(tabs).getCurrentTabSpec();
					// Robolectric's TabHost keeps label-only tabs as specs, with no views to read.
					List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(tabs), "tabSpecs");
					List<String> labels = new ArrayList<String>();
					for (TabHost.TabSpec spec : specs) {
						labels.add(shadowOf(spec).getIndicatorLabel());
					}
					System.out.println("  tabs " + String.join(" | ", labels) + ", showing "
							+ shadowOf(current).getIndicatorLabel());
					next = shadowOf(current).getContentAsIntent();
				}
				screen = next == null ? null : Host.start(next);
			}
		}
	}
}
