/*
 * Tests the profile edit screen: the avatar taken by camera is cropped and uploaded, and gender,
 * birthday and district are posted and shown again after a fresh login. The static helpers are
 * shared with other tests (text is imported by MessageNoticeTest): they find views by exact text
 * in the latest dialog, collect its NumberPicker wheels, turn a wheel so its listener fires, and
 * answer camera and gallery intents with generated PNG files. served fetches an uploaded picture
 * back so its size can be checked.
 */
package com.ralnerex.everyonewitnessed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.AddressHelper;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ProfileTest extends BackendTest {

    /** The view below root showing exactly this text, or null. */
    static View withText(View root, String text) {
        // Matches the whole text exactly; the search is depth first and the first match in child
        // order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the entry with this text in the dialog shown last (an options list or a picker's 确定). */
    static void tapInDialog(String text) {
        // The decor view is read once; waitFor then searches the same root again until the entry
        // appears, since dialog content may be filled in later.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> withText(root, text) != null);
        // The view is looked up again because the lambda above does not keep what it found.
        withText(root, text).performClick();
    }

    /** The wheels of the picker shown last. */
    static List<NumberPicker> wheels() {
        // Wheels come in depth-first view order; for the date picker that is year, month, day and
        // for the district picker province, city, district, as the test below relies on.
        List<NumberPicker> found = new ArrayList<>();
        collectWheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found);
        return found;
    }

    private static void collectWheels(View view, List<NumberPicker> found) {
        // A NumberPicker is not searched inside, so its internal views are never mistaken for
        // separate wheels.
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Turns a wheel as a swipe does: the value changes and the wheel tells its listener. */
    static void spin(NumberPicker wheel, int value) {
        // NumberPicker.setValue does not notify the value-change listener, so the private
        // setValueInternal is called with notify set to true, as a swipe would do.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    static File picture(File file, int width, int height) throws Exception {
        // The bitmap is blank; only its width and height matter to the tests.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The camera's output path may point into a directory that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the camera the screen opened with a picture of this size written where it asked. */
    static void shoot(Activity screen, int width, int height) throws Exception {
        // Takes the most recent startActivityForResult; the assertion makes sure the screen asked
        // the camera and not something else.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written where EXTRA_OUTPUT points, as a camera app would, and the result
        // carries no data intent because the file is the answer.
        picture(new File(output.getPath()), width, height);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Answers the gallery the screen opened with a picture of this size. */
    static void pick(Activity screen, int width, int height) throws Exception {
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Unlike the camera, the gallery answers with the picture's Uri as the result intent's
        // data.
        File file = picture(new File(screen.getCacheDir(), "gallery.png"), width, height);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The picture the stand-in serves at this URL. */
    static Bitmap served(String url) throws Exception {
        // Opens the URL directly; decodeStream gives null if the body is not an image.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private EditPersonalInformationActivity profile() throws Exception {
        login("13800138006", "monitor123");
        return start(EditPersonalInformationActivity.class, null);
    }

    @Test
    public void theAvatarIsCroppedAndUploaded() throws Exception {
        EditPersonalInformationActivity profile = profile();
        click(profile, R.id.ll_select_avatar);
        tapInDialog("拍照");
        shoot(profile, 60, 40);
        // The cached user's avatar URL stops ending in avatar1.png once the upload has been
        // recorded.
        waitFor(() -> !UserCache.user(app).getAvatar().endsWith("avatar1.png"));
        Bitmap avatar = served(UserCache.user(app).getAvatar());
        // A 60 by 40 shot comes back 40 by 40: the crop is a square whose side is the shorter
        // edge.
        assertEquals(40, avatar.getWidth());
        assertEquals(40, avatar.getHeight());
        // A new login returns the same avatar URL, so the server stored the upload rather than
        // only the local cache.
        assertEquals(UserCache.user(app).getAvatar(), login("13800138006", "monitor123").getAvatar());
    }

    @Test
    public void genderBirthdayAndDistrictAreSentThenShown() throws Exception {
        EditPersonalInformationActivity profile = profile();
        assertEquals("男", text(profile, R.id.tv_gender));
        click(profile, R.id.ll_select_gender);
        tapInDialog("男");
        waitFor(() -> true);
        // Picking the gender already shown must not post an update to /api/user.
        assertFalse("the same gender is not sent again", server.log().toString().contains("POST /api/user "));
        click(profile, R.id.ll_select_gender);
        tapInDialog("女");
        waitFor(() -> "女".equals(text(profile, R.id.tv_gender)));

        click(profile, R.id.ll_select_birthday);
        List<NumberPicker> date = wheels();
        // The year wheel counts from 1900, so 90 selects 1990; the month wheel counts from 0, so 4
        // is May; the day wheel also starts at 0, so 2 is the 3rd, giving 1990-05-03.
        spin(date.get(0), 1990 - 1900);
        spin(date.get(1), 4);
        spin(date.get(2), 2);
        tapInDialog("确定");
        waitFor(() -> "1990-05-03".equals(text(profile, R.id.tv_birthday)));

        AddressHelper places = AddressHelper.getInstance();
        // The city data is parsed in the background; the district picker can only open once the
        // third level is as long as the first and the first is not empty.
        waitFor(() -> places.getOptions3Items().size() >= places.getOptions1Items().size()
                && !places.getOptions1Items().isEmpty());
        click(profile, R.id.ll_district);
        // Only the city wheel moves, to index 1, while province and district stay at 0, which
        // gives 广东省深圳市福田区.
        spin(wheels().get(1), 1);
        tapInDialog("确定");
        waitFor(() -> "广东省深圳市福田区".equals(text(profile, R.id.tv_district)));

        User fresh = login("13800138006", "monitor123");
        assertEquals("F", fresh.getGender());
        assertEquals("1990-05-03", fresh.getBirth());
        // The district is stored as four codes, from the top level down to the district.
        assertEquals("[1, 19, 1902, 190201]", fresh.getRegions().toString());
        // A newly started screen shows the saved gender and birthday again after the fresh login.
        EditPersonalInformationActivity reopened = start(EditPersonalInformationActivity.class, null);
        assertEquals("女", text(reopened, R.id.tv_gender));
        assertEquals("1990-05-03", text(reopened, R.id.tv_birthday));
    }
}
