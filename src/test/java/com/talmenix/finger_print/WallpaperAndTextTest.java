/*
 * Robolectric tests of the wallpaper choice and the slide text. The first test follows a pick from
 * the grid of files under the wallpaper asset folder, through the viewer opened at the same
 * position, to its set button. That button stores the file name in "MY_PREFS" and blanks the
 * device image in the default preferences, and both lock screens then show the picked image. The
 * second test edits key_slide_text through its dialog and checks the stored value and the
 * preference title.
 */
package com.talmenix.finger_print;

import static com.talmenix.finger_print.PasscodeScreensTest.idle;
import static com.talmenix.finger_print.PasscodeScreensTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;

import com.calmedor.background.ListWallpaperActivity;
import com.calmedor.background.ViewerWallpaperActivity;
import com.calmedor.main.main.ChangeTextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 and 15: the wallpaper and the slide text. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperAndTextTest {

    @Test
    public void pickedWallpaperIsAppliedToTheLockScreen() throws Exception {
        // A device image is set first so the test can see that choosing an asset wallpaper blanks
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("deviceimagebackground", "/some/photo.jpg").commit();
        ListWallpaperActivity list = Robolectric.buildActivity(ListWallpaperActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.gridview_theme);
        String[] files = RuntimeEnvironment.getApplication().getAssets().list("wallpaper");
        // One grid item per file in the asset folder.
        assertEquals(files.length, grid.getAdapter().getCount());

        // indexOf gives -1 if wall1.jpg is missing, and getView then fails.
        int position = java.util.Arrays.asList(files).indexOf("wall1.jpg");
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewerWallpaperActivity.class.getName(), viewer.getComponent().getClassName());

        ViewerWallpaperActivity activity = Robolectric.buildActivity(ViewerWallpaperActivity.class, viewer).setup().get();
        // The viewer opens on the picked position, passed through the intent.
        assertEquals(position, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        activity.findViewById(R.id.btn_viewer).performClick();
        assertEquals("wall1.jpg", prefs("MY_PREFS").getString("imagebackground", ""));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("deviceimagebackground", null));
        assertEquals(activity.getString(R.string.set_wallpaper), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Both lock screens are built after the pick and are compared by the measured width of the
        // wallpaper they show.
        MainActivityTest.grantAll();
        Robolectric.buildActivity(UnlockScreenActivity.class).setup();
        assertEquals(108, LockScreenTest.wallpaperWidth(UnlockScreenActivity.rootView));
        Robolectric.buildActivity(PreviewActivity.class).setup();
        assertEquals(108, LockScreenTest.wallpaperWidth(PreviewActivity.lockScreenView));
    }

    @Test
    public void slideTextIsStoredAndShownAsTheTitle() {
        ChangeTextActivity activity = Robolectric.buildActivity(ChangeTextActivity.class).setup().get();
        ListView list = activity.getListView();
        // Row 0 opens the dialog of the list's first preference, which the next line takes to be
        // key_slide_text.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        EditTextPreference text = (EditTextPreference) activity.findPreference("key_slide_text");
        text.getEditText().setText("Slide to unlock");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("Slide to unlock", PreferenceManager.getDefaultSharedPreferences(activity).getString("key_slide_text", ""));
        assertEquals("Slide to unlock", text.getTitle().toString());
    }
}
