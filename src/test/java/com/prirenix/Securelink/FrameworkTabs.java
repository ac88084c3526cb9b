/*
 * Lets tab screens run inside their tab activity under Robolectric, by shadowing
 * LocalActivityManager with one that builds each tab's activity as a real child of the manager's
 * parent. The three empty shadows declare no implementations, so TabHost, TabSpec and TabActivity
 * run their framework code. Child controllers and the current tab id are static, so they outlive a
 * test until reset() clears them.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's own TabHost and TabActivity shadows keep tabs in a list and start no tab screen,
 * and it cannot start an activity inside another. These let the framework's tabs run, each tab's
 * screen started as a child of the tab activity, as on a phone.
 */
public class FrameworkTabs {

	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	@Implements(TabActivity.class)
	public static class FrameworkTabActivity extends ShadowActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class ChildActivities {
		/**
		 * Child activity controllers keyed by tab id, one per id until the map is cleared.
		 */
		static final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
		static String current;
		@org.robolectric.annotation.RealObject
		LocalActivityManager real;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> c = children.get(id);
			if (c == null) {
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent);
				c.create();
				shadowOf(c.get()).setParent(parent);
				c.start().postCreate(null);
				children.put(id, c);
			} else {
				c.restart();
			}
			if (current != null && !current.equals(id))
				children.get(current).pause().stop();
			current = id;
			c.resume();
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = children.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null until some tab has been started.
			return current == null ? null : children.get(current).get();
		}
	}

	/**
	 * Must run between tests, because the map and the current id are static and would otherwise
	 * carry over.
	 */
	static void reset() {
		ChildActivities.children.clear();
		ChildActivities.current = null;
	}
}
