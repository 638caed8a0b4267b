/*
 * Checks that picking the second entry of the More options resolution spinner makes the template
 * resolution choice appear on both the Templates and Create screens. The test first confirms the
 * radio group is hidden. It then follows the intent started by the Settings row into a separately
 * built options activity and changes the spinner there. Finally it pauses and destroys that
 * activity before switching tabs in the first activity, so the saved choice is in place when those
 * pages are shown again.
 */
package com.bratatix.editprint.scalelabel.mylabel.Options;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.bratatix.editprint.scalelabel.mylabel.Navigation.NavigationActivity;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// J25: Settings > More options turns on the template resolution (dpi) choice, saved when the screen pauses
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MoreOptionsTest {

    @Test
    public void showTemplateDpiOption() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().visible().get();
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        // The group is looked up from the parent of the local list, so the check covers the Local
        // templates page and not some other view in the activity that shares the id.
        View local = (View) activity.findViewById(R.id.recyclerViewLocalTemplates).getParent();
        assertEquals(View.GONE, local.findViewById(R.id.radioGroupTemplateResolutions).getVisibility());

        navView.setSelectedItemId(R.id.navigation_settings);
        // Switching tabs posts its fragment work to the main looper, and idling it here builds the
        // settings page before its row is clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.linearLayoutMoreOptions).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreOptionsActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<MoreOptionsActivity> options = Robolectric.buildActivity(MoreOptionsActivity.class, intent).setup();
        Spinner spinner = options.get().findViewById(R.id.spinnerTemplateDPIListShowOptions);
        // Position 0 is the starting choice, which keeps the resolution controls hidden.
        assertEquals(0, spinner.getSelectedItemPosition());
        spinner.setSelection(1);
        options.get().findViewById(R.id.buttonReturn).performClick();
        // The choice is stored when the screen pauses, so this must run before the tabs are
        // selected again; without it the checks below would see the old value.
        options.pause().stop().destroy();

        navView.setSelectedItemId(R.id.navigation_templates);
        ShadowLooper.idleMainLooper();
        // Looked up again because returning to the tab can rebuild the page and its views.
        local = (View) activity.findViewById(R.id.recyclerViewLocalTemplates).getParent();
        assertEquals(View.VISIBLE, local.findViewById(R.id.radioGroupTemplateResolutions).getVisibility());
        navView.setSelectedItemId(R.id.navigation_create_template);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRowTemplateDPI).getVisibility());
    }
}
