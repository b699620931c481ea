/*
 * Robolectric tests that drive the passcode screens the way a user would: they tap keypad buttons
 * or fill form fields, advance the main looper so delayed checks run, then read the result. The
 * result comes from SharedPreferences, the toast shadow, started intents and the four dot
 * drawables. The static helpers type, idle, filledDots and prefs are shared with
 * PreviewActivityTest, which uses them on the lock screen's keypad. Each test builds its screens
 * with setup(), and Robolectric gives every test a fresh application, so a stored password comes
 * only from the test's own commit() calls.
 */
package com.talmenix.finger_print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calmedor.main.main.MainActivity;
import com.calmedor.main.main.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

/** Jobs 8 to 12: the keypad and text-form screens that set and change the passcode. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeScreensTest {

    /**
     * Indexed by digit value, so KEYS[7] is the seven button; type() relies on this 0-to-9 order
     * when it subtracts '0'.
     */
    static final int[] KEYS = {R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn,
            R.id.four_btn, R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nine_btn};

    /** Taps the digits on a keypad, each followed by the screen's 80 ms check. */
    static void type(View keypad, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns '5' into index 5; any character other than 0 to 9 falls outside
            // the array and throws.
            keypad.findViewById(KEYS[digit - '0']).performClick();
            // 100 ms is longer than the 80 ms check, so each digit is handled before the next tap;
            // keypadBackLongPressAndFifthDigit taps without this pause to test fast input.
            idle(100);
        }
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward and runs the tasks posted to it that fall due in
        // that span; without this, work the screens post with a delay does not run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** How many of the four dots are filled. */
    static int filledDots(View keypad) {
        int filled = 0;
        for (int id : new int[]{R.id.imgpass1, R.id.imgpass2, R.id.imgpass3, R.id.imgpass4}) {
            Drawable dot = ((ImageView) keypad.findViewById(id)).getDrawable();
            // Matches on the resource the drawable was created from, so a dot showing any other
            // drawable counts as empty.
            if (shadowOf(dot).getCreatedFromResId() == R.drawable.feelpass) {
                filled++;
            }
        }
        return filled;
    }

    static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE; the tests read "MY_PREFS" and CallHandler.PREFS_NAME, the files
        // the screens are asserted to write.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the next
        // launch; when nothing was started it returns null and this line throws
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void keypadSetsThePasscodeAfterConfirming() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityCreatePasscodeT create = Robolectric.buildActivity(ActivityCreatePasscodeT.class).setup().get();
        // Four digits on the create screen are enough to move on: it starts the confirm screen
        // with the code in the "new_password" extra and finishes itself.
        type(create.getWindow().getDecorView(), "2580");
        Intent confirmIntent = shadowOf(create).getNextStartedActivity();
        assertEquals(ActivityPasscodeConfirm.class.getName(), confirmIntent.getComponent().getClassName());
        assertEquals("2580", confirmIntent.getStringExtra("new_password"));
        assertTrue(create.isFinishing());

        // Passing confirmIntent hands the "new_password" extra to the confirm screen, which
        // compares the second entry against it.
        ActivityPasscodeConfirm confirm = Robolectric.buildActivity(ActivityPasscodeConfirm.class, confirmIntent).setup().get();
        View keypad = confirm.getWindow().getDecorView();
        // 2581 differs only in the last digit, so the mismatch shows after the fourth digit and
        // nothing is saved.
        type(keypad, "2581");
        assertEquals(app.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
        // The dots are cleared some time after the error toast, so they are counted only after
        // this wait.
        idle(300);
        assertEquals(0, filledDots(keypad));
        assertNull(prefs("MY_PREFS").getString("password", null));

        // A matching entry saves the code and turns on service_enabled and passcode_enabled before
        // MainService and MainActivity are started.
        type(keypad, "2580");
        assertEquals("2580", prefs("MY_PREFS").getString("password", null));
        assertTrue(prefs(CallHandler.PREFS_NAME).getBoolean("service_enabled", false));
        assertTrue(prefs(CallHandler.PREFS_NAME).getBoolean("passcode_enabled", false));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent main = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masked test, since the intent may carry other flags besides FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void keypadChangeAsksForTheCurrentPasscode() {
        // commit() writes at once, so the screen built on the next line sees this current code.
        prefs("MY_PREFS").edit().putString("password", "4321").commit();
        ActivityPasscodeOld old = Robolectric.buildActivity(ActivityPasscodeOld.class).setup().get();
        View keypad = old.getWindow().getDecorView();
        type(keypad, "4322");
        assertEquals(old.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
        idle(300);
        assertEquals(0, filledDots(keypad));
        // Null shows that a wrong current code starts no screen.
        assertNull(shadowOf(old).getNextStartedActivity());

        // The right code leads on to the create screen, which asks for the new code.
        type(keypad, "4321");
        assertEquals(ActivityCreatePasscodeT.class.getName(), startedClass(old));
        assertTrue(old.isFinishing());
    }

    @Test
    public void textFormSetsAMatchingPassword() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityCreatePasscode form = Robolectric.buildActivity(ActivityCreatePasscode.class).setup().get();
        ((EditText) form.findViewById(R.id.password)).setText("secret");
        ((EditText) form.findViewById(R.id.passwordconfirm)).setText("secreT");
        // The two fields differ only in the case of the last letter, so this is refused only
        // because the comparison is case-sensitive.
        form.findViewById(R.id.ok).performClick();
        assertEquals(form.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
        assertNull(prefs("MY_PREFS").getString("password", null));
        // After a mismatch the form stays open for another try.
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.passwordconfirm)).setText("secret");
        form.findViewById(R.id.ok).performClick();
        assertEquals("secret", prefs("MY_PREFS").getString("password", null));
        assertTrue(prefs(CallHandler.PREFS_NAME).getBoolean("service_enabled", false));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), startedClass(form));
        assertTrue(form.isFinishing());
    }

    @Test
    public void textFormChangesThePassword() {
        prefs("MY_PREFS").edit().putString("password", "old").commit();
        ActivityPasscodeChange form = Robolectric.buildActivity(ActivityPasscodeChange.class).setup().get();
        EditText old = form.findViewById(R.id.passwordold);
        EditText fresh = form.findViewById(R.id.passwordnew);
        EditText confirm = form.findViewById(R.id.passwordnewconfirm);

        // Wrong current password: a toast is shown and the fields are kept as typed.
        fill(old, fresh, confirm, "wrong", "new", "new");
        form.findViewById(R.id.ok).performClick();
        assertEquals(form.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals("wrong", old.getText().toString());

        // Right current password but the new entries differ in case: all three fields are cleared.
        fill(old, fresh, confirm, "old", "new", "neW");
        form.findViewById(R.id.ok).performClick();
        assertEquals("", old.getText().toString() + fresh.getText() + confirm.getText());

        // An empty new password is refused even with the right current one; here only the current
        // field is checked as cleared.
        fill(old, fresh, confirm, "old", "", "");
        form.findViewById(R.id.ok).performClick();
        assertEquals("", old.getText().toString());
        // shownToastCount covers the whole test, so each of the three refused submissions must
        // show exactly one toast.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("old", prefs("MY_PREFS").getString("password", null));

        fill(old, fresh, confirm, "old", "new", "new");
        form.findViewById(R.id.ok).performClick();
        // Only the fourth, fully valid submission replaces the stored password and closes the
        // form.
        assertEquals("new", prefs("MY_PREFS").getString("password", null));
        assertTrue(form.isFinishing());
    }

    /**
     * values[0], [1] and [2] go to the current, new and confirm fields in that order; fewer than
     * three values throw ArrayIndexOutOfBoundsException.
     */
    private static void fill(EditText old, EditText fresh, EditText confirm, String... values) {
        old.setText(values[0]);
        fresh.setText(values[1]);
        confirm.setText(values[2]);
    }

    @Test
    public void keypadBackLongPressAndFifthDigit() {
        ActivityCreatePasscodeT create = Robolectric.buildActivity(ActivityCreatePasscodeT.class).setup().get();
        View keypad = create.getWindow().getDecorView();
        View back = keypad.findViewById(R.id.back_btn);
        View cancel = keypad.findViewById(R.id.cancel_btn);
        // With no digits entered, cancel is shown in place of back.
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.VISIBLE, cancel.getVisibility());

        // Any digit swaps them: back becomes visible and cancel hides.
        type(keypad, "12");
        assertEquals(2, filledDots(keypad));
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, cancel.getVisibility());
        // A tap on back removes one digit; a long press clears them all and brings cancel back.
        back.performClick();
        assertEquals(1, filledDots(keypad));
        back.performLongClick();
        assertEquals(0, filledDots(keypad));
        assertEquals(View.VISIBLE, cancel.getVisibility());

        // Five quick taps: only the first four digits are kept.
        for (int digit = 1; digit <= 5; digit++) {
            // No idle between taps, so all five clicks land before the screen's delayed check
            // runs.
            keypad.findViewById(KEYS[digit]).performClick();
        }
        idle(100);
        // The fifth digit, 5, is dropped and the confirm screen gets 1234.
        assertEquals("1234", shadowOf(create).getNextStartedActivity().getStringExtra("new_password"));
    }

    static void copyAsset(String asset, File file) throws java.io.IOException {
        // try-with-resources closes the asset stream; a missing asset throws IOException, and
        // REPLACE_EXISTING lets the copy overwrite a file left from before.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void keypadKeysTakeTheirImagesFromTheList() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "key.jpg");
        copyAsset("wallpaper/2.jpg", image);
        // Keys 1 to 9, then 0: key 1 has a file, key 2 "None", key 3 a missing file.
        String list = image.getPath() + ":None:/missing.jpg:None:None:None:None:None:None:None";
        // Entries are separated by ':', so this relies on the copied file's path holding no colon.
        prefs("MY_PREFS").edit().putString("list_image_btns", list).commit();
        MainActivityTest.grantAll();
        java.util.List<View> keypads = new java.util.ArrayList<View>();
        // The three passcode screens give their keypad through the window, while the two lock
        // screens below are read through static view fields.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ActivityCreatePasscodeT.class,
                ActivityPasscodeConfirm.class, ActivityPasscodeOld.class)) {
            keypads.add(Robolectric.buildActivity(screen).setup().get().getWindow().getDecorView());
        }
        Robolectric.buildActivity(UnlockScreenActivity.class).setup();
        Robolectric.buildActivity(PreviewActivity.class).setup();
        keypads.add(UnlockScreenActivity.rootView);
        keypads.add(PreviewActivity.lockScreenView);
        for (View keypad : keypads) {
            // Key 1's background is a bitmap made from the copied file rather than from a
            // resource.
            assertEquals(90, ((BitmapDrawable) keypad.findViewById(R.id.one_btn).getBackground()).getBitmap().getWidth());
            // Both "None" and a path to a missing file leave the key on its own default drawable.
            assertEquals(R.drawable.btn2_bg, shadowOf(keypad.findViewById(R.id.two_btn).getBackground()).getCreatedFromResId());
            assertEquals(R.drawable.btn3_bg, shadowOf(keypad.findViewById(R.id.three_btn).getBackground()).getCreatedFromResId());
        }
    }
}
