/*
 * Exercises the admin invite form for one guide, and its group picker, against a BackendServer
 * whose invite records are seeded per test. setUp stores the backend's token for user 21 as the
 * session, makes that user admin of guide 9 and adds three groups. tearDown clears the session
 * data. The tests drive the activities through their views and Robolectric shadows. They then wait
 * on backend records or snackbar text, because the sends complete asynchronously.
 */
package com.sydato.android.admin;

import static com.sydato.android.AppRunner.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.admin.guideinvite.activity.AdminGroupSelectActivity;
import com.sydato.android.admin.guideinvite.activity.AdminGuideInviteActivity;
import com.sydato.android.admin.guideinvite.model.AdminInviteGroup;
import com.sydato.persistence.BaseSessionState;
import com.sydato.stubs.BackendServer;
import com.sydato.stubs.GuideInviteBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdminGuideInviteTest {

    private static final int GUIDE_ID = 9;
    /**
     * These match the ids and names seeded in setUp, so picker results can be compared with them
     * by equals. Sponsors, id 2, is seeded but never chosen.
     */
    private static final AdminInviteGroup SPEAKERS = new AdminInviteGroup(1, "Speakers");
    private static final AdminInviteGroup STAFF = new AdminInviteGroup(3, "Staff");

    private BackendServer backend;
    private int admin;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        admin = 21;
        // The session holds the backend's token for this user, after a JWT prefix.
        BaseSessionState.getInstance().setData("JWT " + backend.signIn(admin));
        backend.guideInvites.setAdmin(GUIDE_ID, admin, true);
        backend.guideInvites.addGroup(GUIDE_ID, 1, "Speakers");
        backend.guideInvites.addGroup(GUIDE_ID, 2, "Sponsors");
        backend.guideInvites.addGroup(GUIDE_ID, 3, "Staff");
    }

    @After
    public void tearDown() throws Exception {
        BaseSessionState.getInstance().setData(null);
        backend.stop();
    }

    @Test
    public void anInviteWithGroupsAndACustomIntroIsSentAndTheFormResets() {
        Activity activity = invite();
        // The malformed address is rejected by the form itself. The email field's layout shows the
        // invalid-email error.
        type(activity, R.id.emailInput, "not an email");
        activity.findViewById(R.id.sendButton).performClick();
        assertEquals(activity.getString(R.string.ADMIN_INVITE_INVALID_EMAIL_ERROR),
                ((TextInputLayout) activity.findViewById(R.id.userEmailLayout)).getError().toString());

        type(activity, R.id.emailInput, "dana@example.com");
        activity.findViewById(R.id.assignRow).performClick();
        // Tapping the assign row starts the group picker for a result. The test supplies the
        // picked groups under SELECTED_GROUPS instead of running the picker, and the form shows
        // one chip per returned group.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AdminGroupSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_GROUPS", new Parcelable[]{SPEAKERS, STAFF}));
        assertEquals(2, ((ChipGroup) activity.findViewById(R.id.chipGroup)).getChildCount());

        // The customize row is opened before the intro and contact fields are typed into; the send
        // then carries both.
        activity.findViewById(R.id.customizeRow).performClick();
        type(activity, R.id.customIntroInput, "Welcome aboard");
        type(activity, R.id.contactEmailInput, "help@example.com");
        activity.findViewById(R.id.sendButton).performClick();

        // The send completes asynchronously, so the looper is pumped until the backend records an
        // invite. The invite must carry the chosen group ids in order, 1 then 3.
        waitFor(() -> !backend.guideInvites.invitesOf(GUIDE_ID).isEmpty());
        GuideInviteBackend.Invite sent = backend.guideInvites.invitesOf(GUIDE_ID).get(0);
        assertEquals("dana@example.com", sent.email);
        assertEquals(Arrays.asList(1, 3), sent.groupIds);
        assertEquals("Welcome aboard", sent.customIntro);
        assertEquals("help@example.com", sent.contactEmail);

        TextView snackbar = activity.findViewById(R.id.snackbar);
        // Success shows in the snackbar. After it, the email field is empty and no chips remain,
        // so the form has reset.
        waitFor(() -> activity.getString(R.string.ADMIN_INVITE_SUCCESS).contentEquals(snackbar.getText()));
        assertEquals("", ((TextView) activity.findViewById(R.id.emailInput)).getText().toString());
        assertEquals(0, ((ChipGroup) activity.findViewById(R.id.chipGroup)).getChildCount());
    }

    @Test
    public void theBackendsRefusalShowsItsReason() {
        // Removing admin rights on the backend before the form opens makes the send fail. The
        // snackbar shows the revoked-access text, no invite is stored, and the typed email stays.
        backend.guideInvites.setAdmin(GUIDE_ID, admin, false);
        Activity activity = invite();
        type(activity, R.id.emailInput, "dana@example.com");
        activity.findViewById(R.id.sendButton).performClick();

        TextView snackbar = activity.findViewById(R.id.snackbar);
        waitFor(() -> activity.getString(R.string.ADMIN_INVITE_ERROR_REVOKED_ACCESS).contentEquals(snackbar.getText()));
        assertTrue(backend.guideInvites.invitesOf(GUIDE_ID).isEmpty());
        assertEquals("dana@example.com", ((TextView) activity.findViewById(R.id.emailInput)).getText().toString());
    }

    @Test
    public void thePickerListsFiltersAndReturnsTheChosenGroups() {
        // The picker opens with STAFF already selected. It starts with one chip while its list
        // loads all three seeded groups.
        Intent intent = AdminGroupSelectActivity.getIntent(RuntimeEnvironment.getApplication(), GUIDE_ID,
                Collections.singletonList(STAFF));
        Activity picker = Robolectric.buildActivity(AdminGroupSelectActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        ChipGroup chips = picker.findViewById(R.id.chipGroup);
        assertEquals(1, chips.getChildCount());

        // Searching for sp leaves two groups, Speakers and Sponsors. Tapping the first adds
        // Speakers as the second chip, after Staff.
        shadowOf(picker).clickMenuItem(R.id.action_search);
        type(picker, R.id.searchEditText, "sp");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Speakers", ((Chip) chips.getChildAt(1)).getText().toString());

        ((Chip) chips.getChildAt(0)).performCloseIconClick();
        picker.findViewById(R.id.saveChangesButton).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertArrayEquals(new Parcelable[]{SPEAKERS},
                shadowOf(picker).getResultIntent().getParcelableArrayExtra("SELECTED_GROUPS"));
    }

    /**
     * The form reads its guide from an int extra named guideId. setup creates, starts and resumes
     * the activity.
     */
    private static Activity invite() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminGuideInviteActivity.class)
                .putExtra("guideId", GUIDE_ID);
        return Robolectric.buildActivity(AdminGuideInviteActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // Idling the main looper lets work posted in reaction to the text change run before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
