/*
 * Starts NavigationActivity under Robolectric at 360 x 640 dp with native graphics, so drawing
 * produces real pixels. The test checks that the first screen is TemplatesFragment, then selects
 * the create-template and settings tabs in turn and checks each fragment. For each screen it draws
 * the decor view into a PNG under target/.
 */
package com.bratatix.editprint.scalelabel.mylabel.Navigation;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bratatix.editprint.scalelabel.mylabel.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

// The app's start (README): the launcher activity resumed, each bottom-navigation destination opened, a PNG of each screen
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    @Test
    public void eachDestinationOpens() throws Exception {
        // setup runs the activity up to resumed, and visible attaches its window so the decor view
        // is laid out with a real size for drawing.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().visible().get();
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);

        assertTrue(currentFragment(activity) instanceof TemplatesFragment);
        shot(activity, "templates");

        navView.setSelectedItemId(R.id.navigation_create_template);
        // Idling the main looper lets the navigation transaction finish before the fragment check.
        ShadowLooper.idleMainLooper();
        assertTrue(currentFragment(activity) instanceof CreateTemplateFragment);
        shot(activity, "create");

        navView.setSelectedItemId(R.id.navigation_settings);
        ShadowLooper.idleMainLooper();
        assertTrue(currentFragment(activity) instanceof SettingsFragment);
        shot(activity, "settings");
    }

    /**
     * The nav host keeps its destinations in its child manager, and the primary navigation
     * fragment there is the current destination.
     */
    private static Fragment currentFragment(NavigationActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void shot(NavigationActivity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory, and a missing target directory makes
        // FileOutputStream throw.
        try (FileOutputStream o = new FileOutputStream("target/screen-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
