/*
 * Drives the schedule screen's day picker in its three forms and checks that each pick moves the
 * day pager. Each test installs a guide whose length chooses the form: fourteen days give the week
 * strip, three give tabs, and a drag on the handle opens the month grid. A pick is made by
 * clicking a DayView found by its date, tapping a tab, swiping a week or month pager, or
 * dispatching raw touch events. The test then idles the main queue and checks the day pager's
 * current item, a zero-based index counted from the guide's first day. It then waits for the
 * picked day's session title to show.
 */
package com.sydato.android.schedule;

import static com.sydato.android.schedule.ScheduleTesting.idle;
import static com.sydato.android.schedule.ScheduleTesting.installGuide;
import static com.sydato.android.schedule.ScheduleTesting.session;
import static com.sydato.android.schedule.ScheduleTesting.shows;
import static com.sydato.android.schedule.ScheduleTesting.startNext;
import static com.sydato.android.schedule.ScheduleTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.sydato.android.R;
import com.sydato.android.schedule.picker.ui.DayView;
import com.sydato.android.schedule.picker.ui.SchedulePickerView;
import com.sydato.android.schedule.picker.ui.day.ScheduleTabView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchedulePickerTest {

    /**
     * Today, so every guide here starts on the current date and day indices count from it.
     */
    private final LocalDate first = LocalDate.now();

    @Test
    public void aDayPickedOrAWeekSwipedInThePickerSelectsThatDaysList() throws Exception {
        // Fourteen days, first through first+13, put the picker in week-handle mode; the two
        // sessions sit on day indices 0 and 2.
        installGuide(first, first.plusDays(13),
                session(1, "Opening", first, "09:00", "10:00", "", ""),
                session(2, "Day three talk", first.plusDays(2), "09:00", "10:00", "", ""));
        ScheduleActivity.start(ScheduleTesting.host(), false);
        Activity activity = startNext();
        waitFor(() -> shows(activity, "Opening"));
        SchedulePickerView picker = activity.findViewById(R.id.schedule_picker);
        ViewPager days = activity.findViewById(R.id.schedulePager);
        assertEquals(SchedulePickerView.Mode.WEEK_HANDLE, picker.getPickerModeState());

        // Picking first+2 in the week strip must move the day pager to index 2.
        dayView(activity.findViewById(R.id.weekPagerView), first.plusDays(2)).performClick();
        idle();
        assertEquals(2, days.getCurrentItem());
        waitFor(() -> shows(activity, "Day three talk"));

        ViewPager weeks = activity.findViewById(R.id.weekPagerView);
        // Swiping the week strip one page forward lands on index 9, seven days after the picked
        // index 2.
        weeks.setCurrentItem(weeks.getCurrentItem() + 1);
        idle();
        assertEquals(9, days.getCurrentItem());
    }

    @Test
    public void aFewDaysShowAsTabsAndATappedTabSelectsThatDaysList() throws Exception {
        // A three-day guide, indices 0 to 2, gets SHORT mode with one tab per day.
        installGuide(first, first.plusDays(2), session(2, "Day three talk", first.plusDays(2), "09:00", "10:00", "", ""));
        ScheduleActivity.start(ScheduleTesting.host(), false);
        Activity activity = startNext();
        SchedulePickerView picker = activity.findViewById(R.id.schedule_picker);
        assertEquals(SchedulePickerView.Mode.SHORT, picker.getPickerModeState());

        TabLayout tabs = activity.findViewById(R.id.dayTabbedView);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).view.performClick();
        idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.schedulePager)).getCurrentItem());
        assertTrue(((ScheduleTabView) tabs.getTabAt(2).getCustomView()).getTabSelected());
        waitFor(() -> shows(activity, "Day three talk"));
    }

    @Test
    public void theDraggedOpenMonthSelectsATappedDayAndASwipeMovesToTheNextMonth() throws Exception {
        LocalDate monthStart = first.dayOfMonth().withMinimumValue();
        // The 10th (monthStart+9), or the 12th when today is the 10th, so the picked day is never
        // today.
        LocalDate day = monthStart.plusDays(first.getDayOfMonth() == 10 ? 11 : 9);
        // The guide starts on the 1st, so a date's day index is its day of month minus one.
        // Seventy-one days reach into the next month, which the month swipe needs.
        installGuide(monthStart, monthStart.plusDays(70), session(1, "Tenth talk", day, "09:00", "10:00", "", ""));
        ScheduleActivity.start(ScheduleTesting.host(), false);
        Activity activity = startNext();
        SchedulePickerView picker = activity.findViewById(R.id.schedule_picker);
        ViewPager days = activity.findViewById(R.id.schedulePager);

        View handle = activity.findViewById(R.id.dragHandle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = handle.getTop() + handle.getHeight() / 2f;
        // Presses the handle's centre, drags straight down 400 pixels in eight 50-pixel steps 100
        // ms apart, then lets go; the picker must treat this as opening the month grid.
        touch(picker, MotionEvent.ACTION_DOWN, 0, x, y);
        for (int i = 1; i <= 8; i++) {
            touch(picker, MotionEvent.ACTION_MOVE, i * 100, x, y + i * 50);
        }
        touch(picker, MotionEvent.ACTION_UP, 900, x, y + 400);
        waitFor(() -> picker.getPickerModeState() == SchedulePickerView.Mode.MONTH);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.monthView).getVisibility());
        // Once the drag has settled, the picker's measured height equals the height in its layout
        // params.
        assertEquals(picker.getLayoutParams().height, picker.getHeight());

        ViewPager months = activity.findViewById(R.id.monthPagerView);
        // Month pages are tagged with their position as a string, so this finds the page now shown
        // and then the day cell within it.
        dayView(months.findViewWithTag(String.valueOf(months.getCurrentItem())), day).performClick();
        idle();
        // For example, the 10th gives index 9.
        assertEquals(day.getDayOfMonth() - 1, days.getCurrentItem());
        waitFor(() -> shows(activity, "Tenth talk"));

        months.setCurrentItem(months.getCurrentItem() + 1);
        idle();
        // Lands on the first day of the next month: in a 30-day month its index is 30.
        assertEquals(monthStart.dayOfMonth().getMaximumValue(), days.getCurrentItem());
    }

    /**
     * Builds a one-pointer event with down time 0 and the given event time and position, sends it
     * through the view's touch handling, then returns it to the pool.
     */
    private static void touch(View view, int action, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Searches the view tree depth-first for the first DayView showing the date. Returns null when
     * none does, and the caller's click then throws.
     */
    private static DayView dayView(View view, LocalDate date) {
        if (view instanceof DayView && date.equals(((DayView) view).getDate())) {
            return (DayView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DayView found = dayView(((ViewGroup) view).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
