/*
 * Opens Settings, taps the version-history or help row and reads the text in the newest
 * AlertDialog. It compares that text with the matching file under the project's
 * src/main/assets/doc. The second test repeats the check under the zh qualifier against the
 * Chinese-named files.
 */
package com.bratatix.editprint.scalelabel.mylabel.Navigation;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import com.bratatix.editprint.scalelabel.mylabel.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

// J26: Settings > Version history and Help show the assets/doc text of the locale's language
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsDocsTest {

    /**
     * Each call builds a new activity, so every check starts from a fresh launch and switches to
     * the Settings tab.
     */
    private static String shownText(int itemId) {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().visible().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        ShadowLooper.idleMainLooper();
        activity.findViewById(itemId).performClick();
        // The most recently shown dialog is taken to be the one the click opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(R.id.textView)).getText().toString();
    }

    private static String doc(String name) throws Exception {
        // Read from the source tree with a path relative to the working directory, not through the
        // AssetManager, and decoded as UTF-8 for an exact comparison.
        return new String(Files.readAllBytes(Paths.get("src/main/assets/doc", name)), StandardCharsets.UTF_8);
    }

    @Test
    public void versionHistoryAndHelp() throws Exception {
        assertEquals(doc("history_en.txt"), shownText(R.id.linearLayoutVersion));
        assertEquals(doc("help_en.txt"), shownText(R.id.linearLayoutHelp));
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseDocsInChineseLocale() throws Exception {
        assertEquals(doc("版本更新记录_中文.txt"), shownText(R.id.linearLayoutVersion));
        assertEquals(doc("帮助文档_中文.txt"), shownText(R.id.linearLayoutHelp));
    }
}
