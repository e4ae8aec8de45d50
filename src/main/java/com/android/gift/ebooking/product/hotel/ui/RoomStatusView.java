/*
 * Callbacks the room-status screen implements: show the loaded months of calendar days, a toast, a
 * load error, or a message before closing.
 */
package com.android.gift.ebooking.product.hotel.ui;

import com.android.gift.ebooking.product.hotel.view.calendar.CalendarDay;

import java.util.List;

public interface RoomStatusView {

    void showCalendar(List<List<CalendarDay>> months);

    void showToast(String msg);

    void showLoadError(String msg);

    void showMessageAndExit(String msg);
}
