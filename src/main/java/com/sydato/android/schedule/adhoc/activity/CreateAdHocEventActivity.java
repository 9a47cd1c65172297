/*
 * Runs the Android screen that creates a new ad hoc schedule event or edits a stored one, picked
 * by whether an event id arrives in the intent extras. onCreate binds the views, sets a default
 * start time and an end one hour later, then either loads the stored item or builds a baseline
 * item from the empty form; that baseline is what later edits are compared against. The date, time
 * and reminder pickers change the eventStartDate, eventEndDate and reminderMinutesBefore fields,
 * and refreshDates redraws the labels from them. The Done menu item checks the times and the
 * conference link, builds a fresh item from the form, inserts or updates it, replaces its guests,
 * returns the start date as the result, syncs and finishes. The home button compares the form with
 * the baseline and asks before discarding changes.
 */
package com.sydato.android.schedule.adhoc.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.sydato.android.app.activity.guide.details.session.SetReminderDialog;
import com.sydato.android.model.Location;
import com.sydato.android.schedule.adhoc.AdHocEventMetrics;
import com.sydato.android.schedule.adhoc.AdHocSessionUpdatedEvent;
import com.sydato.android.schedule.adhoc.util.AdHocScheduleItemCompareUtil;
import com.sydato.android.schedule.adhoc.util.AdHocScheduleItemToastUtil;
import com.sydato.android.schedule.adhoc.util.AdHocScheduleItemUtil;
import com.sydato.android.schedule.adhoc.util.AdHocScheduleUtil;
import com.sydato.android.schedule.adhoc.util.EventStartDateUtil;
import com.sydato.android.schedule.adhoc.view.AdHocConferenceView;
import com.sydato.android.schedule.adhoc.view.AdHocGuestView;
import com.sydato.android.schedule.adhoc.view.AdHocGuideView;
import com.sydato.android.schedule.adhoc.view.AdHocWhereView;
import com.sydato.android.schedule.util.ScheduleUtil;
import com.sydato.android.schedule.util.ScheduleUtilKotlin;
import com.sydato.chat.R;
import com.sydato.module_common.GuideParams;
import com.sydato.module_common.activity.GuideActivity;
import com.sydato.persistence.AdHocScheduleItem;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.rest.ApiUtils;
import com.sydato.ui.component.CompatDatePickerDialog;
import com.sydato.ui.component.CompatTimePickerDialog;
import com.sydato.ui.component.ComponentEditText;
import com.sydato.ui.util.ActionBarUtil;
import com.sydato.ui.util.ColorUtil;
import com.sydato.ui.util.DrawableUtil;
import com.sydato.util.DateUtil;
import com.sydato.util.KeyboardUtil;

import java.util.Date;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CreateAdHocEventActivity extends GuideActivity {

    /**
     * Prints the full weekday, full month name, day and year, and is used for the start, all-day
     * start and end date labels.
     */
    static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("EEEE, MMMM d, y");

    /**
     * Result extra holding the saved event's start date as ISO year-month-day text, set just
     * before the screen finishes after Done.
     */
    public static final String KEY_CREATED_DATE = "createdDate";
    
    /**
     * Baseline for change detection: the stored item when editing, or an item built from the
     * initial form when creating; onCreate sets it on both paths.
     */
    @Nullable private AdHocScheduleItem adHocScheduleItem;


    private Toolbar toolbar;

    private ComponentEditText title;

    private TextView description;

    private SwitchCompat allDay;

    private View startContainer;

    private View endContainer;

    private TextWatcher titleTextWatcher;

    /**
     * -1 means create mode; any other value comes from the EVENT_ID extra that start() puts in and
     * selects edit mode.
     */
    private long eventId = -1;

    /**
     * Read from INITIAL_GUEST_KEY, which only the three-argument makeIntent sets; stays -1
     * otherwise and is exposed through getInitialGuest.
     */
    private long initialGuestId = -1;

    private TextView startDate;
    private TextView startTime;

    private TextView endDate;
    private TextView endTime;

    private View allDayStartContainer;
    private TextView allDayStartDate;

    private View startEndTimeDivider;
    private View visibilityNoticeText;

    private TextView reminder;

    /**
     * EVENT_ID and INITIAL_GUEST_KEY are intent extras, while DESCRIPTION, REMINDER, TIME_START
     * and TIME_END are the saved-state bundle keys used by onSaveInstanceState and onCreate.
     */
    static final String EVENT_ID = "event_id";
    static final String TIME_START = "time_start";
    static final String TIME_END = "time_end";
    static final String REMINDER = "reminder";
    static final String DESCRIPTION = "description";
    static final String LOCATION = "location";
    static final String GUIDE_ID = "guide_id";
    static final String INITIAL_GUEST_KEY = "initialguestkey";

    /**
     * Starting reminder, and the fallback when a restored bundle has no REMINDER value.
     */
    static final int DEFAULT_REMINDER_TIME_MINUTES = 15;

    /**
     * Zone-free times the form is editing; toDate converts them with the device's default zone
     * whenever they are stored, tracked or shown.
     */
    private LocalDateTime eventStartDate;
    private LocalDateTime eventEndDate;
    private int reminderMinutesBefore = DEFAULT_REMINDER_TIME_MINUTES;



    private AdHocEventMetrics adHocEventMetrics;

    private AdHocGuideView adHocGuideView;
    private AdHocGuestView adHocGuestView;
    private AdHocWhereView adHocWhereView;
    private AdHocConferenceView adHocConferenceView;

    private View scrollView;

    private MenuItem createEventMenuItem;

    private SetReminderDialog reminderDialog;

    /**
     * Must run after setContentView, since every lookup reads the inflated layout. It also has to
     * run before onCreate calls allDay.setChecked, so that an all-day item being edited fires the
     * switch listener and hides the timed rows.
     */
    private void bindView() {
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(com.sydato.android.R.id.adHocEventTitle);
        description = findViewById(com.sydato.android.R.id.adHocEventDescription);
        allDay = findViewById(com.sydato.android.R.id.allDayEventSwitch);
        startContainer = findViewById(com.sydato.android.R.id.startContainer);
        endContainer = findViewById(com.sydato.android.R.id.endContainer);
        startDate = findViewById(com.sydato.android.R.id.startDate);
        startTime = findViewById(com.sydato.android.R.id.startTime);
        endDate = findViewById(com.sydato.android.R.id.endDate);
        endTime = findViewById(com.sydato.android.R.id.endTime);
        allDayStartContainer = findViewById(com.sydato.android.R.id.allDayStartContainer);
        allDayStartDate = findViewById(com.sydato.android.R.id.allDayStartDate);
        reminder = findViewById(com.sydato.android.R.id.adHocEventReminder);
        startEndTimeDivider = findViewById(com.sydato.android.R.id.startEndTimeDivider);
        visibilityNoticeText = findViewById(com.sydato.android.R.id.visibilityNoticeText);
        adHocGuideView = findViewById(com.sydato.android.R.id.adHocGuideView);
        adHocGuestView = findViewById(com.sydato.android.R.id.adHocGuestView);
        adHocWhereView = findViewById(com.sydato.android.R.id.adHocWhereView);
        adHocConferenceView = findViewById(com.sydato.android.R.id.adhocConferenceView);
        scrollView = findViewById(com.sydato.ui.R.id.scrollView);

        // The switch listener only changes which rows are visible; the item's all-day flag is read
        // from the switch itself when the item is built.
        allDay.setOnCheckedChangeListener((buttonView, isChecked) -> allDaySwitched(isChecked));

        startDate.setOnClickListener(v -> setStartDate());

        endDate.setOnClickListener(v -> setEndDate());

        startTime.setOnClickListener(v -> setStartTime());

        endTime.setOnClickListener(v -> setEndTime());

        allDayStartDate.setOnClickListener(v -> setAllDayStartDate());

        findViewById(com.sydato.android.R.id.adHocEventReminderContainer).setOnClickListener(v -> setReminder());
    }

    /**
     * Builds a new item from the form instead of mutating the baseline, so the toast util can
     * still compare the old and new versions. Editing copies the baseline's client id and posts a
     * sticky update event for the baseline's id; creating gets a new client id and an insert.
     * Guests are replaced last in both cases.
     */
    private void createOrUpdateAdHocScheduleItem() {
        AdHocScheduleItem newOrUpdatedAdHocScheduleItem = new AdHocScheduleItem();

        // In create mode the id is left unset here, unlike getUpdatedAdHocScheduleItem, which
        // always copies eventId.
        if (eventId != -1) {
            newOrUpdatedAdHocScheduleItem.setId(eventId);
        }
        
        setAdHocScheduleItemCommonProperties(newOrUpdatedAdHocScheduleItem);

        AdHocScheduleItemToastUtil.INSTANCE.postToast(this,
                this.adHocScheduleItem,
                newOrUpdatedAdHocScheduleItem,
                adHocGuestView.getGuests());

        // The compare util decides from the baseline item whether this is a create or an update.
        if (AdHocScheduleItemCompareUtil.INSTANCE.isCreatingNewScheduleItem(this.adHocScheduleItem)) {
            String clientSideUUID = ApiUtils.getUUID(getApplicationContext());
            // The current millisecond count is appended to the device UUID text, so "uuid" with
            // 12345 ms becomes "uuid12345" and repeated creates on one device get different client
            // ids.
            clientSideUUID += new Date().getTime();
            newOrUpdatedAdHocScheduleItem.setClientId(clientSideUUID);
            adHocEventMetrics.trackAdHocEvent(GlobalsUtil.GUIDE_ID, "AdHocEventCreated", null);
            AdHocScheduleItemUtil.setEditedAndReceived(getApplicationContext(), newOrUpdatedAdHocScheduleItem);
            ScheduleUtil.insertAdHocScheduleItem(getApplicationContext(), newOrUpdatedAdHocScheduleItem);
        } else {
            newOrUpdatedAdHocScheduleItem.setClientId(adHocScheduleItem.getClientId());
            adHocEventMetrics.trackAdHocEvent(GlobalsUtil.GUIDE_ID, "AdHocEventUpdated", eventStartDate.toDate());
            AdHocScheduleItemUtil.setEditedAndReceived(getApplicationContext(),  newOrUpdatedAdHocScheduleItem);
            ScheduleUtil.updateAdHocScheduleItem(getApplicationContext(), newOrUpdatedAdHocScheduleItem, false);
            new AdHocSessionUpdatedEvent(adHocScheduleItem.getId()).postSticky();
        }

        AdHocScheduleItemUtil.setNewGuestsAndClearOldGuests(this,
                newOrUpdatedAdHocScheduleItem.getId(),
                adHocGuestView.getGuests());
    }

    /**
     * Returns false when there is no baseline; otherwise the item rebuilt from the form, together
     * with the guest view's current guests, is compared with the baseline by the compare util.
     */
    private boolean hasUnsavedChanges() {
        AdHocScheduleItem newOrUpdatedAdHocScheduleItem = getUpdatedAdHocScheduleItem();

        if (this.adHocScheduleItem == null) {
            return false;
        } else {
            return (AdHocScheduleItemCompareUtil.INSTANCE.haveAdHocScheduleItemsChanged(
                    this.adHocScheduleItem,
                    newOrUpdatedAdHocScheduleItem,
                    this.adHocGuestView.getGuests()
            ));
        }

    }

    /**
     * Uses the same id and field rules as setAdHocScheduleItem, so in create mode an untouched
     * form rebuilds an item that matches the baseline.
     */
    private AdHocScheduleItem getUpdatedAdHocScheduleItem() {
        AdHocScheduleItem adHocScheduleItem = new AdHocScheduleItem();
        adHocScheduleItem.setId(eventId);
        setAdHocScheduleItemCommonProperties(adHocScheduleItem);
        return adHocScheduleItem;
    }

    /**
     * Fills every form-driven field of the given item. GlobalsUtil.GUIDE is dereferenced without a
     * check, while CURRENT_USER is optional and only sets the user id when present.
     */
    private void setAdHocScheduleItemCommonProperties(AdHocScheduleItem adHocScheduleItem) {
        if(GlobalsUtil.CURRENT_USER != null) {
            adHocScheduleItem.setUserId(GlobalsUtil.CURRENT_USER.getId());
        }
        // The global guide id is narrowed to int for the item's guide id.
        adHocScheduleItem.setGuideId((int) GlobalsUtil.GUIDE_ID);
        adHocScheduleItem.setProductIdentifier(GlobalsUtil.GUIDE.getProductIdentifier());
        adHocScheduleItem.setTitle(title.getText().toString());
        adHocScheduleItem.setDescription(description.getText().toString());
        adHocScheduleItem.setAllDay(allDay.isChecked());
        adHocScheduleItem.setStartTime(eventStartDate.toDate());
        // For an all-day event the end time is stored equal to the start, so an end picked before
        // switching to all-day is ignored.
        adHocScheduleItem.setEndTime((allDay.isChecked() ? eventStartDate : eventEndDate ).toDate());
        adHocScheduleItem.setReminderMinutesBefore(reminderMinutesBefore);
        adHocScheduleItem.setExternalLink(adHocConferenceView.getConferenceLink());
        adHocScheduleItem.setHidden(false);

        // Location fields are set only when the where view holds a location, so an item without
        // one keeps whatever AdHocScheduleItem defaults to.
        if(adHocWhereView.getCurrentLocation() != null) {
            AdHocScheduleItemUtil.setAdHocScheduleLocation(adHocScheduleItem, adHocWhereView.getCurrentLocation());
        }

        setAdHocScheduleItemBuilderProperties(adHocScheduleItem);
    }

    /**
     * Carries the baseline's builder id and meeting id onto the new item so a save does not drop
     * them. While setAdHocScheduleItem builds the baseline, the baseline is the item being filled,
     * so it copies its own values onto itself.
     */
    private void setAdHocScheduleItemBuilderProperties(AdHocScheduleItem newAdHocScheduleItem) {
        if(this.adHocScheduleItem != null) {
            newAdHocScheduleItem.setBuilderId(this.adHocScheduleItem.getBuilderId());
            newAdHocScheduleItem.setMeetingId(this.adHocScheduleItem.getMeetingId());
        }
    }

    /**
     * Trims first, so a title of only spaces, for example "   ", becomes "" and counts as invalid.
     */
    private boolean isValidTitle() {
        String titleText = title.getText().toString().trim();
        return !TextUtils.isEmpty(titleText);
    }

    public long getInitialGuest() {
        return initialGuestId;
    }

    /**
     * Create-mode intent that also preselects one guest through INITIAL_GUEST_KEY.
     */
    public static Intent makeIntent(Context context, int guideId, long initialGuest) {
        Intent intent = makeIntent(context, guideId);
        intent.putExtra(INITIAL_GUEST_KEY, initialGuest);
        return intent;
    }

    /**
     * Carries only the guide parameters, so without an EVENT_ID extra the screen opens in create
     * mode.
     */
    public static Intent makeIntent(Context context, int guideId) {
        Intent intent = new Intent(context, CreateAdHocEventActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        return intent;
    }

    /**
     * Opens the screen in edit mode for the stored item with the given id.
     */
    public static void start(Context context, int guideId, long itemId) {
        Intent intent = makeIntent(context, guideId);
        Bundle bundle = new Bundle();
        bundle.putLong(EVENT_ID, itemId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.sydato.android.R.layout.activity_create_adhoc_event);

        bindView();

        // Both values stay -1 when the intent has no extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            this.eventId = getIntent().getExtras().getLong(EVENT_ID, -1);
            this.initialGuestId = getIntent().getExtras().getLong(INITIAL_GUEST_KEY, -1); 
        }


        adHocEventMetrics = new AdHocEventMetrics();

        // The toolbar title follows the mode set by eventId just above, so the extras must be read
        // before this point.
        if (toolbar != null) {
            if (eventId == -1) {
                toolbar.setTitle(com.sydato.android.R.string.ADHOC_NEW_EVENT);
            } else {
                toolbar.setTitle(com.sydato.android.R.string.ADHOC_EDIT_EVENT);
            }
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            ActionBarUtil.setBackButtonIcon(this, com.sydato.android.R.drawable.ic_cancel_24, com.sydato.android.R.color.navbar_icon_primary);
        }

        // Re-evaluates the Done item after every title edit so it turns on or off as soon as the
        // title becomes non-blank or blank.
        title.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshCreateMenuItemOpacity();
            }
        });

        // Default times for a new event: EventStartDateUtil chooses the start from the guide, and
        // the end is one hour later, so a 14:00 start gives a 15:00 end. Both saved-state and
        // stored-item values below override these.
        eventStartDate = EventStartDateUtil.Companion
                .getSessionStartDateBasedOnEventStartDate(this, guide);

        eventEndDate = eventStartDate.plusHours(1);

        Location adHocScheduleLocation = null;
        // The stored item is looked up only when both the guide id and the event id are known;
        // otherwise create mode proceeds with a null item.
        AdHocScheduleItem retrievedAdHocItem = (guideId != -1 && eventId != -1) ? ScheduleUtilKotlin.INSTANCE.getAdHocScheduleItem(getApplicationContext(), guideId, eventId) : null;
        // Only the description, reminder and both times come back from the bundle. An edited
        // item's baseline is the stored item again, with its ids and location; a new item's is
        // rebuilt from the restored fields, so edits made before the restart no longer count as
        // unsaved.
        if (savedInstanceState != null) {
            description.setText(savedInstanceState.getString(DESCRIPTION, ""));
            reminderMinutesBefore = savedInstanceState.getInt(REMINDER, DEFAULT_REMINDER_TIME_MINUTES);
            // Relies on onSaveInstanceState having stored LocalDateTime objects, which are
            // Serializable, under these keys.
            eventStartDate = (LocalDateTime) savedInstanceState.getSerializable(TIME_START);
            eventEndDate = (LocalDateTime) savedInstanceState.getSerializable(TIME_END);
            if (retrievedAdHocItem != null) {
                adHocScheduleLocation = AdHocScheduleItemUtil.constructLocationFromAdHocScheduleItem(retrievedAdHocItem);
                adHocScheduleItem = retrievedAdHocItem;
            } else {
                setAdHocScheduleItem();
            }
        } else {
            // Edit path: the widgets and fields are filled from the stored item, and the
            // visibility notice is hidden for items that already exist.
            if (retrievedAdHocItem != null) {
                title.setText(retrievedAdHocItem.getTitle());
                description.setText(retrievedAdHocItem.getDescription());
                allDay.setChecked(retrievedAdHocItem.getAllDay());
                eventStartDate = LocalDateTime.fromDateFields(retrievedAdHocItem.getStartTime());
                eventEndDate = LocalDateTime.fromDateFields(retrievedAdHocItem.getEndTime());
                reminderMinutesBefore = retrievedAdHocItem.getReminderMinutesBefore();
                visibilityNoticeText.setVisibility(View.GONE);
                adHocScheduleLocation = AdHocScheduleItemUtil.constructLocationFromAdHocScheduleItem(retrievedAdHocItem);
                adHocScheduleItem = retrievedAdHocItem;
            } else {
                setAdHocScheduleItem();
            }
        }

        // Set after both branches, so the label matches whichever reminder value won: default,
        // restored or stored.
        reminder.setText(ScheduleUtil.getAlarmText(reminderMinutesBefore, getApplicationContext()));

        // Run after the start and end fields are final, so the labels show the restored or stored
        // times and not the defaults.
        refreshDates();

        // The guest and conference views receive the baseline item, and the where view gets the
        // stored item's location, which is null in create mode.
        adHocGuideView.bindGuide(guide);
        adHocGuestView.initiate(guideId, adHocScheduleItem);
        adHocConferenceView.initiate(adHocScheduleItem);
        adHocWhereView.initiate(adHocScheduleLocation, guideId);

        setBackgroundColor();
    }

    /**
     * The scroll area's background is the app background colour passed through ColorUtil with an
     * amount of 0.05.
     */
    private void setBackgroundColor() {
        int appBackgroundColor = getResources().getColor(com.sydato.android.R.color.app_bgd);
        int backgroundColor = ColorUtil.lightenOrDarkenColorByAmount(appBackgroundColor, .05f, true);
        scrollView.setBackgroundColor(backgroundColor);
    }

    /**
     * Adds the Done item with a tinted check icon, always shown in the action bar, and refreshes
     * it straight away so a blank title starts it disabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createEventMenuItem = menu.add(
                0,
                com.sydato.android.R.id.done,
                0,
                com.sydato.android.R.string.DONE)
                .setIcon(
                        DrawableUtil.tint(
                                this,
                                com.sydato.android.R.drawable.ic_actionbar_check,
                                com.sydato.android.R.color.navbar_icon_primary)
                );

        createEventMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshCreateMenuItemOpacity();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called from the title watcher, onCreateOptionsMenu and onResume; the null check covers calls
     * made before the menu exists. A valid title gives full icon opacity and an enabled item, and
     * a blank one gives 40 percent opacity and a disabled item.
     */
    private void refreshCreateMenuItemOpacity() {
        if (createEventMenuItem != null) {
            createEventMenuItem.setEnabled(isValidTitle());
            createEventMenuItem.getIcon().setAlpha(ColorUtil.percentTo255Scale(isValidTitle() ? 100 : 40));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home, shown as a cancel icon, leaves directly unless the form differs from the baseline,
        // in which case a dialog asks before finishing.
        if (itemId == android.R.id.home) {
            if (hasUnsavedChanges()) {
                new AlertDialog.Builder(CreateAdHocEventActivity.this)
                        .setTitle(com.sydato.android.R.string.SESSION_DISCARD_CHANGES_TITLE)
                        .setMessage(com.sydato.android.R.string.SESSION_DISCARD_CHANGES_MESSAGE)
                        .setPositiveButton(com.sydato.android.R.string.YES_COMMA_LEAVE, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                CreateAdHocEventActivity.this.finish();
                            }
                        })
                        .setNegativeButton(com.sydato.android.R.string.CANCEL, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            } else {
                finish();
            }
            return true;
        } else if (itemId == com.sydato.android.R.id.done) {
            // Check if start < end
            if (!allDay.isChecked()) {
                // Rejects an end equal to or before the start, for example 10:00 to 10:00, and
                // keeps the screen open by returning false. All-day events skip this because their
                // end is replaced by the start.
                if (eventEndDate.isBefore(eventStartDate) || eventEndDate.isEqual(eventStartDate)) {
                    Snackbar.make(findViewById(android.R.id.content), com.sydato.android.R.string.PICK_TIME_AFTER_START_TIME, Snackbar.LENGTH_LONG).show();
                    return false;
                }
            }
            // An invalid conference link also blocks saving, before anything is written.
            if (!adHocConferenceView.isLinkValid()) {
                Snackbar.make(findViewById(android.R.id.content), com.sydato.android.R.string.ADHOC_SESSION_INVALID_URL, Snackbar.LENGTH_LONG).show();
                return false;
            }
            createEventMenuItem.setEnabled(false); // Prevent double submission
            createOrUpdateAdHocScheduleItem();
            Intent result = new Intent();
            // The result is set after the save and before the sync and finish, so the caller
            // receives the start date of the event just written.
            result.putExtra(KEY_CREATED_DATE, eventStartDate.toLocalDate().toString());
            setResult(RESULT_OK, result);
            syncAdHocSchedule();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses an open reminder dialog so it does not outlive the paused screen, and stops the
     * title view's watcher thread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (reminderDialog != null) {
            reminderDialog.dismiss();
        }
        title.stopMenuItemAddTextWatcherThread();
    }

    /**
     * Refreshes the Done item in case the title changed while the screen was away, for example
     * through restored view state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshCreateMenuItemOpacity();
    }

    private void syncAdHocSchedule() {
        AdHocScheduleUtil.syncUpDown(getApplicationContext());
    }

    /**
     * Only the description, reminder and both times go into the bundle; onCreate reads these same
     * four keys back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(DESCRIPTION, description.getText().toString());
        outState.putInt(REMINDER, reminderMinutesBefore);
        outState.putSerializable(TIME_START, eventStartDate);
        outState.putSerializable(TIME_END, eventEndDate);
    }

    /**
     * All-day shows the single start date row and hides the start row, end row and divider;
     * turning it off reverses this.
     */
    void allDaySwitched(boolean isChecked) {
        allDayStartContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        startContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        endContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        startEndTimeDivider.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    /**
     * DatePicker months count from 0 and Joda months count from 1, so a picked March arrives as 2
     * and becomes 3. The day is applied after the month, so a start of the 31st moved to the 15th
     * of a shorter month ends on the 15th, and the time of day is kept. The end is not moved, so
     * an end that now falls before the start is caught when Done is pressed.
     */
    DatePickerDialog.OnDateSetListener onDateSetListenerStart = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            eventStartDate = eventStartDate.withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(dayOfMonth);
            CreateAdHocEventActivity.this.refreshDates();
        }
    };

    /**
     * Same month conversion and order as the start listener, applied to the end date only.
     */
    DatePickerDialog.OnDateSetListener onDateSetListenerEnd = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            eventEndDate = eventEndDate.withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(dayOfMonth);
            CreateAdHocEventActivity.this.refreshDates();
        }
    };

    /**
     * Only the hour and minute change; the date is kept, and the end is not shifted to follow the
     * new start.
     */
    CompatTimePickerDialog.OnTimeSetListener onTimeSetListenerStart = new CompatTimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(int hourOfDay, int minute) {
            eventStartDate = eventStartDate.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
            refreshDates();
        }
    };

    CompatTimePickerDialog.OnTimeSetListener onTimeSetListenerEnd = new CompatTimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(int hourOfDay, int minute) {
            eventEndDate = eventEndDate.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
            refreshDates();
        }
    };

    /**
     * Rewrites all five labels from the two fields on every change, so any listener can call it no
     * matter which value it changed.
     */
    private void refreshDates() {
        startDate.setText(DATE_FORMAT.print(eventStartDate));
        allDayStartDate.setText(DATE_FORMAT.print(eventStartDate));
        startTime.setText(DateUtil.getLocalizedTimeString(this, eventStartDate.toDate()));
        endDate.setText(DATE_FORMAT.print(eventEndDate));
        endTime.setText(DateUtil.getLocalizedTimeString(this, eventEndDate.toDate()));
    }

    /**
     * The dialog is kept in a field so onPause can dismiss it. A negative minute value from the
     * listener leaves the current reminder and label as they were.
     */
    void setReminder() {
        KeyboardUtil.hideKeyboard(this);
        reminderDialog = new SetReminderDialog(
                this,
                eventStartDate.toDate(),
                new SetReminderDialog.Listener() {
                    @Override
                    public void onReminderSet(int minutesBeforeStart) {
                        if (minutesBeforeStart >= 0) {
                            reminderMinutesBefore = minutesBeforeStart;
                            reminder.setText(ScheduleUtil.getAlarmText(minutesBeforeStart, getApplicationContext()));
                        }
                    }
                }
        );
        reminderDialog.show();
    }

    /**
     * Baseline for create mode, built from the form's initial state with the current eventId, so
     * hasUnsavedChanges compares later edits against it.
     */
    private void setAdHocScheduleItem() {
        adHocScheduleItem = new AdHocScheduleItem();
        adHocScheduleItem.setId(eventId);
        setAdHocScheduleItemCommonProperties(adHocScheduleItem);
    }

    void setStartDate() {
        new CompatDatePickerDialog(CreateAdHocEventActivity.this, onDateSetListenerStart, eventStartDate)
                .show();
    }

    void setEndDate() {
        new CompatDatePickerDialog(CreateAdHocEventActivity.this, onDateSetListenerEnd, eventEndDate)
                .show();
    }

    /**
     * The all-day row edits the same start date as the timed start row, because all-day items
     * store no separate end.
     */
    void setAllDayStartDate() {
        setStartDate();
    }

    void setStartTime() {
        new CompatTimePickerDialog(CreateAdHocEventActivity.this, onTimeSetListenerStart, eventStartDate, false)
                .show();
    }

    void setEndTime() {
        new CompatTimePickerDialog(CreateAdHocEventActivity.this, onTimeSetListenerEnd, eventEndDate, false)
                .show();
    }

}
