/*
 * Tests the widget guide screen: a grid of 16 widget previews, a toolbar action, and a steps
 * fragment tagged AppWidgetsGuideFragment. The fragment opens from a preview tap or from the
 * action and holds a four-page ViewPager. The helpers read state back through views and the
 * fragment manager. Each action is followed by idling the main looper, so that posted work such as
 * fragment transactions has run before anything is asserted.
 */
package com.brinera.daily.weather.forecast.widget_guide;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsGuideActivityTest {

    /**
     * Built anew for each test by open(), so no guide state carries over between tests.
     */
    private AppWidgetsGuideActivity activity;

    @Before
    public void open() {
        // setup() takes the activity through create, start, resume and visible, so the toolbar
        // menu and the grid exist.
        activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Read from the toolbar's own menu, whose item visibility is what the tests check.
     */
    private MenuItem guideAction() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_widget_guide);
    }

    /**
     * The steps count as open while a fragment is found by this tag.
     */
    private boolean guideShown() {
        return activity.getSupportFragmentManager().findFragmentByTag("AppWidgetsGuideFragment") != null;
    }

    private void next() {
        activity.findViewById(R.id.ll_next_page).performClick();
        idle();
    }

    private String nextText() {
        return ((TextView) activity.findViewById(R.id.tv_next_guide)).getText().toString();
    }

    @Test
    public void showsTheGridOfPreviews() {
        RecyclerView grid = activity.findViewById(R.id.rv_app_widgets);
        assertEquals(16, grid.getAdapter().getItemCount());
        // The grid binds view holders only once measured and laid out, here in a 1000 by 2000 box;
        // without this, findViewHolderForAdapterPosition gives null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        TextView first = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_widget_name);
        assertEquals("Widget [4x1]", first.getText().toString());
        assertTrue(guideAction().isVisible());
    }

    @Test
    public void tapOnPreviewOpensTheStepsAndNextClosesThemAtTheEnd() {
        RecyclerView grid = activity.findViewById(R.id.rv_app_widgets);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // Position 3 is the fourth preview; the test only needs one that opens the steps.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        assertTrue(guideShown());
        assertFalse(guideAction().isVisible());

        ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
        assertEquals(activity.getString(R.string.lbl_next), nextText());
        next();
        next();
        // Two Next taps move the pager from page 0 to page 2.
        assertEquals(2, pager.getCurrentItem());
        next();
        assertEquals(3, pager.getCurrentItem());
        // On the last page, 3, the button label switches to lbl_ok_got_it.
        assertEquals(activity.getString(R.string.lbl_ok_got_it), nextText());
        next();
        // Next on the last page closes the steps and shows the action again.
        assertFalse(guideShown());
        assertTrue(guideAction().isVisible());

        // Opened again, the guide's last step shows in the new pager.
        activity.onOptionsItemSelected(guideAction());
        idle();
        ViewPager again = activity.findViewById(R.id.pager_widget_guide);
        // Jumps to the last page without animation.
        again.setCurrentItem(3, false);
        idle();
        StringBuilder shown = new StringBuilder();
        // Pages next to the current one are also children of the pager, so all children are
        // searched rather than one fixed index.
        for (int i = 0; i < again.getChildCount(); i++) {
            shown.append(((TextView) again.getChildAt(i).findViewById(R.id.tv_step_description)).getText());
        }
        assertTrue(shown.toString().contains(activity.getString(R.string.lbl_guide_app_widgets_step_3)));
    }

    @Test
    public void menuActionOpensTheSteps() {
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AppWidgetsGuideFragment"));
        assertNotNull(guideAction());
        activity.onOptionsItemSelected(guideAction());
        idle();
        assertTrue(guideShown());
    }
}
