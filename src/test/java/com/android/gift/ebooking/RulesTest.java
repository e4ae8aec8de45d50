/*
 * Checks the app's pure helpers under Robolectric, one rule per test. JsonUtils turns a body into
 * a BaseModel. DateUtils and DateUtils2 parse, format and compare times. NumberUtil trims decimals
 * and scales money by 100. OrderConstants looks up labels, and SpanUtil colours the end of a
 * TextView's text. The tests share no state; only the span test needs a Context, which it takes
 * from Host.app().
 */
package com.android.gift.ebooking;

import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.android.gift.ebooking.format.NumberUtil;
import com.android.gift.ebooking.format.SpanUtil;
import com.android.gift.ebooking.model.BaseModel;
import com.android.gift.ebooking.utils.DateUtils;
import com.android.gift.ebooking.utils.DateUtils2;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.OrderConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.*;

/**
 * The rules of the app's leaf layer: JSON parsing, date and number formats, labels and spans.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void jsonParsesAModelAndABadBodyGivesNull() {
        // A well-formed body fills both code and message. A body that is not JSON, or an empty
        // one, comes back as null instead of throwing, as the last two asserts require.
        BaseModel model = JsonUtils.fromJson("{\"code\":1,\"message\":\"ok\"}", BaseModel.class);
        assertEquals(1, model.getCode());
        assertEquals("ok", model.getMessage());
        assertNull(JsonUtils.fromJson("<html>error</html>", BaseModel.class));
        assertNull(JsonUtils.fromJson("", BaseModel.class));
    }

    @Test
    public void datesParseFormatAndCount() {
        Calendar calendar = DateUtils.parseDateTime("2026-03-05 08:30:00");
        assertEquals("2026-03-05", DateUtils.formatDate(calendar));
        // parseDateTime needs the full date-and-time pattern: a date without a time, or blank
        // text, yields null rather than a partial Calendar.
        assertNull(DateUtils.parseDateTime("2026-03-05"));
        assertNull(DateUtils.parseDateTime("  "));

        Calendar later = DateUtils.parseDateTime("2026-04-04 08:30:00");
        // Going by these asserts, the result is true while the second time is still before the
        // first plus the given months. A time one day short of a month later counts; the same day
        // and hour a month later, exactly at the bound, does not.
        assertTrue(DateUtils.isAfterMonthsLater(calendar, later, 1));
        assertFalse(DateUtils.isAfterMonthsLater(calendar, DateUtils.parseDateTime("2026-04-05 08:30:00"), 1));
        // isSameDay compares only the calendar day, so a late-evening time on the same date still
        // matches a morning one.
        assertTrue(DateUtils.isSameDay(calendar, DateUtils.parseDateTime("2026-03-05 23:59:59")));

        // The count runs from the first date to the second, so a second date three days earlier
        // gives -3, not 3.
        assertEquals(-3, DateUtils2.daysBetween("2026-03-05", "2026-03-02"));
        // parseDateTimeToMillis also wants a time part; a date alone gives 0 instead of an
        // exception.
        assertEquals(0, DateUtils2.parseDateTimeToMillis("2026-03-05"));
        assertEquals("2026年03月05日", DateUtils2.formatDate(calendar.getTimeInMillis()));
    }

    @Test
    public void numbersTrimAndConvertToFen() {
        // Zeros after the point go, and so does the point once nothing follows it. Zeros before it
        // stay, so 100 is unchanged, and null becomes "0".
        assertEquals("1.5", NumberUtil.trimTrailingZeros("1.50"));
        assertEquals("2", NumberUtil.trimTrailingZeros("2.00"));
        assertEquals("100", NumberUtil.trimTrailingZeros("100"));
        assertEquals("0", NumberUtil.trimTrailingZeros(null));
        // formatFen multiplies by 100 and then trims, so 1.2 becomes 120 and 0.125 becomes 12.5.
        // Text that is not a number gives "0", just as parseInt gives 0.
        assertEquals("120", NumberUtil.formatFen("1.2"));
        assertEquals("12.5", NumberUtil.formatFen("0.125"));
        assertEquals("0", NumberUtil.formatFen("abc"));
        assertEquals(0, NumberUtil.parseInt("x"));
    }

    @Test
    public void labelsIgnoreCaseAndUnknownNamesAreEmpty() {
        // Lookups match the constant's name in any letter case. An unknown name gives an empty
        // string, not null, so callers can set it on a view directly.
        assertEquals("已完成", OrderConstants.OrderStatus.labelFromName("complete"));
        assertEquals("部分支付", OrderConstants.PaymentStatus.labelFromName("PART_PAY"));
        assertEquals("二代身份证", OrderConstants.CredentialType.labelFromName("id_card"));
        assertEquals("景区支付", OrderConstants.PaymentType.labelFromName("PAY"));
        assertEquals("", OrderConstants.OrderStatus.labelFromName("LOST"));
    }

    @Test
    public void twoToneTextHighlightsTheTail() {
        TextView view = new TextView(Host.app());
        // With a tail length of 3 on a five-character string, the coloured part should be the last
        // three characters, starting at index 2.
        SpanUtil.setTwoToneText(view, "合计100", 3, R.color.group_price_pending);
        android.text.Spanned text = (android.text.Spanned) view.getText();
        // getSpans may return more than one span touching that range, so the last one is taken as
        // the tail's colour and start.
        ForegroundColorSpan[] tail = text.getSpans(2, 5, ForegroundColorSpan.class);
        assertEquals(Host.app().getResources().getColor(R.color.group_price_pending), tail[tail.length - 1].getForegroundColor());
        assertEquals(2, text.getSpanStart(tail[tail.length - 1]));
    }
}
