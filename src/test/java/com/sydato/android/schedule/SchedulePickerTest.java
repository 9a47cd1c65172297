package com.sydato.android.schedule;

import static com.sydato.android.schedule.ScheduleTesting.idle;
import static com.sydato.android.schedule.ScheduleTesting.installGuide;
import static com.sydato.android.schedule.ScheduleTesting.session;
import static com.sydato.android.schedule.ScheduleTesting.shows;
import static com.sydato.android.schedule.ScheduleTesting.startNext;
import static com.sydato.android.schedule.ScheduleTesting.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.sydato.android.R;
import com.sydato.android.schedule.picker.ui.DayView;
import com.sydato.android.schedule.picker.ui.SchedulePickerView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchedulePickerTest {

    private final LocalDate first = LocalDate.now();

    @Test
    public void aDayPickedOrAWeekSwipedInThePickerSelectsThatDaysList() throws Exception {
        installGuide(first, first.plusDays(13),
                session(1, "Opening", first, "09:00", "10:00", "", ""),
                session(2, "Day three talk", first.plusDays(2), "09:00", "10:00", "", ""));
        ScheduleActivity.start(ScheduleTesting.host(), false);
        Activity activity = startNext();
        waitFor(() -> shows(activity, "Opening"));
        SchedulePickerView picker = activity.findViewById(R.id.schedule_picker);
        ViewPager days = activity.findViewById(R.id.schedulePager);
        assertEquals(SchedulePickerView.Mode.WEEK_HANDLE, picker.getPickerModeState());

        dayView(activity.findViewById(R.id.weekPagerView), first.plusDays(2)).performClick();
        idle();
        assertEquals(2, days.getCurrentItem());
        waitFor(() -> shows(activity, "Day three talk"));

        ViewPager weeks = activity.findViewById(R.id.weekPagerView);
        weeks.setCurrentItem(weeks.getCurrentItem() + 1);
        idle();
        assertEquals(9, days.getCurrentItem());
    }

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
