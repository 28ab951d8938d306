/*
 * Checks how StartActivity handles privacy consent before it hands over to GameActivity. The
 * dialog, the consent stored for PrivacyDialog.hasShowPrivacyDialog and the process-wide agree
 * flag in DeveiceUtil are checked together, because the tests expect them to change separately:
 * cancel starts the game with neither set, and a channel with its own prompt sets the flag without
 * storing consent. Every path must end with GameActivity started and StartActivity finishing. The
 * flag is static, so each test first resets it to false.
 */
package com.obsatix.notifylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obsatix.publish.IChannelPrivacyRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obsatix.utils.DeveiceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void resetAgreeFlag() {
        DeveiceUtil.SetAgreePrivateAlert(false);
    }

    /**
     * DeveiceUtil has only a setter, so the flag is read by reflection; renaming the field breaks
     * this helper.
     */
    private static boolean agreeFlag() {
        return ReflectionHelpers.getStaticField(DeveiceUtil.class, "s_agreePrivateAlert");
    }

    private static void assertGameStarted(StartActivity activity) {
        // Reads the most recent startActivity call; if nothing was started it is null and the next
        // line throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsDialogAndConfirmRecordsConsentThenStartsGame() {
        // setupActivity runs the activity through resume, so the dialog decision has already been
        // made here.
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.privacy_dialog_title), text(dialog, R.id.title));
        assertEquals(IChannelPrivacyRule.PRIVACY_ANDROID_CN, text(dialog, R.id.textView));
        // Compared with a literal instead of a resource, so this line fails if the confirm text
        // resource changes.
        assertEquals("同意", text(dialog, R.id.confirm));
        assertEquals(activity.getString(R.string.dialog_cancel), text(dialog, R.id.cancel));
        // No activity may start while the dialog is still open.
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.findViewById(R.id.confirm).performClick();
        // Runs work that the click posted to the main looper, such as a dismiss listener, before
        // the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PrivacyDialog.hasShowPrivacyDialog(activity));
        assertTrue(agreeFlag());
        assertGameStarted(activity);
    }

    @Test
    public void cancelStartsGameWithoutRecordingConsent() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancel stores nothing and sets no flag, yet the game still starts.
        assertFalse(PrivacyDialog.hasShowPrivacyDialog(activity));
        assertFalse(agreeFlag());
        assertGameStarted(activity);
    }

    @Test
    public void startAfterConsentOpensGameWithoutDialog() {
        Robolectric.setupActivity(StartActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the recorded dialog and the static flag leaves only the stored preference, as
        // in a new process.
        ShadowDialog.reset();
        DeveiceUtil.SetAgreePrivateAlert(false);

        StartActivity again = Robolectric.setupActivity(StartActivity.class);
        // Stored consent alone skips the dialog and, as the next line expects, sets the flag
        // again.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(agreeFlag());
        assertGameStarted(again);
    }

    @Test
    public void channelWithItsOwnPromptSkipsDialog() {
        // Only create() runs before the channel is swapped, so the test expects the channel to be
        // read later, in start or resume; PublishImpl's own channel is ams_google.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).create();
        controller.get().m_gamePublisher = () -> "ams_cn_qy";
        StartActivity activity = controller.start().resume().visible().get();

        assertNull(ShadowDialog.getLatestDialog());
        // The flag is set even though no consent is stored.
        assertTrue(agreeFlag());
        assertFalse(PrivacyDialog.hasShowPrivacyDialog(activity));
        assertGameStarted(activity);
    }
}
