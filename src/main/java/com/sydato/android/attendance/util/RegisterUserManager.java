/*
 * refreshAttendeeCache fetches the user's record for a guide and stores it by guide id. The
 * getters then read the record of the guide in GlobalsUtil.GUIDE, and only if it belongs to
 * GlobalsUtil.CURRENT_USER. Listeners of AttendeeDataUpdatedEvent can re-read the getters after
 * each successful fetch. Before a fetch, and after the signed-in user changes, the getters report
 * -1 or null.
 */
package com.sydato.android.attendance.util;

import com.google.gson.annotations.SerializedName;
import com.sydato.attendees.event.AttendeeDataUpdatedEvent;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.rest.rest.RetrofitProvider;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/** The signed-in user's attendee record in each guide (attendee id, account id, badge code). */
public class RegisterUserManager {

    interface AttendeeApi {
        @GET("/api/guides/{guideId}/attendee/")
        Call<Attendee> getAttendee(@Header("Authorization") String token, @Path("guideId") int guideId);
    }

    /**
     * accountId is boxed, so a record without an account id stays null and is never treated as the
     * user's own.
     */
    static class Attendee {
        long id;
        @SerializedName("account_id")
        Long accountId;
        @SerializedName("qr_badge")
        String qrBadge;
    }

    private static final RegisterUserManager INSTANCE = new RegisterUserManager();

    /**
     * The map is keyed by guide id, so a later fetch for the same guide replaces the earlier
     * record.
     */
    private final Map<Integer, Attendee> attendees = new HashMap<>();

    public static RegisterUserManager get() {
        return INSTANCE;
    }

    /** The signed-in user's record in the current guide, once fetched. */
    private Attendee current() {
        Attendee attendee = GlobalsUtil.GUIDE == null ? null : attendees.get(GlobalsUtil.GUIDE.getGuideId());
        // Example: the record for guide 5 has accountId 42. With user 42 signed in it is returned;
        // after switching to user 43 it is ignored.
        boolean own = attendee != null && GlobalsUtil.CURRENT_USER != null && attendee.accountId != null
                && attendee.accountId == GlobalsUtil.CURRENT_USER.getId();
        return own ? attendee : null;
    }

    /** The user's attendee id in the current guide, or -1 while there is none. */
    public long getAttendeeId() {
        Attendee attendee = current();
        return attendee == null ? -1L : attendee.id;
    }

    /** The user's account id, once the attendee record is fetched; -1 before. */
    public Long getAccountId() {
        Attendee attendee = current();
        return attendee == null ? Long.valueOf(-1L) : attendee.accountId;
    }

    /** A signed-in user with no attendee record in the guide is still to be registered. */
    public boolean shouldRegisterUser(Guide guide) {
        // Beyond the null check, the answer comes from the record of the guide in
        // GlobalsUtil.GUIDE, through getAttendeeId.
        return guide != null && GlobalsUtil.CURRENT_USER != null && getAttendeeId() == -1L;
    }

    /** The current guide's badge code, or null until it has been fetched. */
    public String getQrBadge() {
        Attendee attendee = current();
        return attendee == null ? null : attendee.qrBadge;
    }

    /** Fetches the user's attendee record in the guide; posts {@link AttendeeDataUpdatedEvent}. */
    public void refreshAttendeeCache(final Guide guide) {
        // Without a session token nothing is fetched and no event is posted.
        String token = BaseSessionState.getInstance().getData();
        if (token == null) {
            return;
        }
        // The session token goes into the Authorization header as it is.
        RetrofitProvider.newBuilderApi(AttendeeApi.class).getAttendee(token, guide.getGuideId())
                .enqueue(new Callback<Attendee>() {
                    @Override
                    public void onResponse(Call<Attendee> call, Response<Attendee> response) {
                        // Error statuses, empty bodies and network failures leave the cache
                        // untouched and post nothing.
                        if (response.isSuccessful() && response.body() != null) {
                            attendees.put(guide.getGuideId(), response.body());
                            EventBus.getDefault().post(new AttendeeDataUpdatedEvent());
                        }
                    }

                    @Override
                    public void onFailure(Call<Attendee> call, Throwable t) {
                    }
                });
    }
}
