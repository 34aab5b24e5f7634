/*
 * Checks the identity-card upload: a front taken with the camera and a back picked from the
 * gallery are only sent once both are set, the profile row then shows the review state, and the
 * backend keeps each picture. The two pictures are 80 and 70 pixels wide, so a swap, or one
 * picture stored twice, fails the width checks after the round trip. Dialog, picture and result
 * helpers come from ProfileTest and BindingTest.
 */
package com.ralnerex.everyonewitnessed.activity;

import static com.ralnerex.everyonewitnessed.activity.BindingTest.handBack;
import static com.ralnerex.everyonewitnessed.activity.ProfileTest.pick;
import static com.ralnerex.everyonewitnessed.activity.ProfileTest.served;
import static com.ralnerex.everyonewitnessed.activity.ProfileTest.shoot;
import static com.ralnerex.everyonewitnessed.activity.ProfileTest.tapInDialog;
import static com.ralnerex.everyonewitnessed.activity.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.User;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Decodes the pictures it hands back with real pixels, as the start draws. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthenticationTest extends BackendTest {

    @Test
    public void bothSidesAreUploadedAsThemselvesThenTheReviewShows() throws Exception {
        login("13900139006", "monitor456");
        Activity profile = start(EditPersonalInformationActivity.class, null);
        assertEquals("去认证", text(profile, R.id.tv_authentication));
        click(profile, R.id.ll_authentication);
        Activity upload = next(profile);

        click(upload, R.id.iv_id_card_positive);
        tapInDialog("拍照");
        shoot(upload, 80, 50);
        click(upload, R.id.btn_commit);
        waitFor(() -> true);
        // The trailing space in the searched text matches the user update request itself and not
        // its sub-paths.
        assertFalse("one side alone is not sent", server.log().toString().contains("POST /api/user "));

        click(upload, R.id.iv_id_card_reverse);
        tapInDialog("从手机相册选择");
        pick(upload, 70, 40);
        click(upload, R.id.btn_commit);
        // The upload screen's result has to be handed to the profile before the row can change to
        // the review text.
        handBack(profile, upload);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        Bitmap front = served(shadowOf(upload).getResultIntent().getStringExtra("idCardPositiveUrl"));
        Bitmap back = served(shadowOf(upload).getResultIntent().getStringExtra("idCardReverseUrl"));
        assertEquals(80, front.getWidth());
        assertEquals(70, back.getWidth());
        assertEquals("审核中", text(profile, R.id.tv_authentication));

        // The card kept by the backend has status 0, the state whose audit screen shows the
        // in-review panel.
        User.IdCards kept = login("13900139006", "monitor456").getIdCards().get(0);
        assertEquals(0, kept.getStatus());
        assertEquals(80, served(kept.getFrontUrl()).getWidth());
        assertEquals(70, served(kept.getBackUrl()).getWidth());

        // Tapping the row while the card is under review opens the audit result screen instead of
        // the upload screen.
        click(profile, R.id.ll_authentication);
        Activity result = next(profile);
        assertTrue(result instanceof AuthenticationAuditResultActivity);
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_in_the_review).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.ll_approved).getVisibility());
    }
}
