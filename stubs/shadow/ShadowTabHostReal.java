/*
 * Host fix for Robolectric (not a stand-in): its own TabHost shadow keeps tab specs in a list and never
 * puts their indicator views into the TabWidget, so TabWidget.getChildAt(i) stays null. These empty
 * shadows of TabHost and TabHost.TabSpec take the place of Robolectric's, so the framework's own
 * TabHost runs as on a device.
 */
package shadow;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
