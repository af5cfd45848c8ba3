/*
 * Checks the bottom navigation. From OCRActivity, each of the four items must start its own tab's
 * activity, including the item for OCRActivity itself. On each tab, the label of its own item must
 * use the colour navcolor and the other three labels black. Labels are read as the TextView at
 * child index 1 of each item's LinearLayout, and colours are compared as resolved ints.
 */
package com.obvalin.scanner.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.bidaai.ui.activitys.MyActivity;
import com.obvalin.scanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** The bottom nav opens each tab, and each tab tints its own item. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Before
    public void setUp() throws Exception {
        StandIn.server(); // the tabs' server calls stay on this machine
    }

    private static int navColor(Activity activity, int navId) {
        // The cast assumes every nav item is a LinearLayout whose second child is the label
        // TextView.
        return ((TextView) ((LinearLayout) activity.findViewById(navId)).getChildAt(1)).getCurrentTextColor();
    }

    private static void assertTinted(Class<? extends Activity> tab, int navId) {
        Activity activity = Robolectric.buildActivity(tab).setup().get();
        // Both colours are resolved through the tab's own resources, so they compare directly with
        // getCurrentTextColor.
        int selected = activity.getColor(R.color.navcolor), other = activity.getColor(R.color.black);
        for (int id : new int[]{R.id.nav_wzsb, R.id.nav_wwsb, R.id.nav_cjjs, R.id.nav_setting}) {
            // The tab's simple name is the assertion message, so a failure names which tab tinted
            // wrongly.
            assertEquals(tab.getSimpleName(), id == navId ? selected : other, navColor(activity, id));
        }
    }

    @Test
    public void navItemsOpenTheirTabs() {
        Activity home = Robolectric.buildActivity(OCRActivity.class).setup().get();
        int[] ids = {R.id.nav_wzsb, R.id.nav_wwsb, R.id.nav_cjjs, R.id.nav_setting};
        Class<?>[] tabs = {OCRActivity.class, RecognizeActivity.class, MeasureActivity.class, MyActivity.class};
        // getNextStartedActivity removes each intent, so every click is checked against only its
        // own launch.
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            assertEquals(tabs[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachTabTintsItsItem() {
        assertTinted(OCRActivity.class, R.id.nav_wzsb);
        assertTinted(RecognizeActivity.class, R.id.nav_wwsb);
        assertTinted(MeasureActivity.class, R.id.nav_cjjs);
        assertTinted(MyActivity.class, R.id.nav_setting);
    }
}
