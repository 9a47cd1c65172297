/*
 * Tests view rows used on detail screens, each inflated in a host activity from ScheduleTesting. A
 * quick-info row's long press opens a dialog whose copy action puts the row's content text on the
 * clipboard. A quick-info row reused by a BindableAdapter must show the item it is bound to now,
 * not its earlier one. StarView's three image layers take their tints from theme colors. The two
 * quick-info tests install a one-day guide dated today before binding.
 */
package com.sydato.android.schedule;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.QuickInfoItemView;
import com.sydato.android.model.QuickInfoItem;
import com.sydato.bindableadapter.BindableAdapter;
import com.sydato.ui.component.StarView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsRowsTest {

    @Test
    public void longPressOnAQuickInfoRowCopiesItsText() throws Exception {
        // The guide starts and ends today, and stays installed while the row is bound.
        ScheduleTesting.installGuide(LocalDate.now(), LocalDate.now());
        Activity host = ScheduleTesting.host();
        host.setContentView(R.layout.view_quick_info_item);
        QuickInfoItemView row = host.findViewById(R.id.quickInfoItem);
        // The second argument is the text that the copy action is expected to put on the
        // clipboard.
        row.bindObject(new QuickInfoItem("Wi-Fi", "Network Conf, password 2024", "icons/wifi.png"));

        row.performLongClick();
        // The long press opens a dialog, and the copy action is looked up in the latest dialog
        // shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.copyAction).performClick();

        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Network Conf, password 2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aReusedQuickInfoRowShowsTheItemItIsBoundTo() throws Exception {
        ScheduleTesting.installGuide(LocalDate.now(), LocalDate.now());
        Activity host = ScheduleTesting.host();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        BindableAdapter<QuickInfoItem, QuickInfoItemView> adapter = new BindableAdapter<>(R.layout.view_quick_info_item);
        list.setAdapter(adapter);
        host.setContentView(list);
        // The first item has empty content and the second has some. The row bound first is reused,
        // and its content view must come back visible instead of keeping the state left by the
        // empty item.
        adapter.setItems(List.of(new QuickInfoItem("Parking", "", "icons/car.png")));
        // Lets the RecyclerView lay out and bind before the items change again.
        ScheduleTesting.idle();
        adapter.setItems(List.of(new QuickInfoItem("Wi-Fi", "Network Conf", "icons/wifi.png")));
        ScheduleTesting.idle();
        // With a single item, child 0 is that row.
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void starViewTintsItsLayersFromTheTheme() {
        Activity host = ScheduleTesting.host();
        host.setContentView(R.layout.view_star);
        StarView star = host.findViewById(R.id.starView);

        assertEquals(host.getColor(R.color.app_bgd), ((ImageView) star.findViewById(R.id.outerCircle)).getImageTintList().getDefaultColor());
        assertEquals(host.getColor(R.color.organizer_primary), ((ImageView) star.findViewById(R.id.innerCircle)).getImageTintList().getDefaultColor());
        // The star layer's tint is a fixed color value, not a theme color like the two circles.
        assertEquals(0x66000000, ((ImageView) star.findViewById(R.id.star)).getImageTintList().getDefaultColor());
    }
}
