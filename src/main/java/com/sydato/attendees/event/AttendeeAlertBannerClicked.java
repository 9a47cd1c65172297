/*
 * A bus event with no data; posting it signals the banner tap.
 */
package com.sydato.attendees.event;

import com.sydato.util.eventbus.Event;

public class AttendeeAlertBannerClicked extends Event {
}
