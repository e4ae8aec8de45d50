/*
 * Colours parts of a TextView's text with spans: one method styles a fixed character range, the
 * other splits the text into a default-coloured head and a highlighted tail.
 */
package com.android.gift.ebooking.format;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.utils.DensityUtils;

public class SpanUtil {

    public static void setHighlightText(TextView textView, String text) {
        SpannableString span = new SpannableString(text);
        // Both spans cover characters 3 to 6, so the text must be at least 7 characters long or
        // setSpan throws.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(textView.getContext(), 2130968758)), 3, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(textView.getContext(), 12), false), 3, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    public static void setTwoToneText(TextView textView, String text, int singleTextLength, int highLightColor) {
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        // With "Rooms 12" and singleTextLength 2, the first 6 characters get the default colour
        // and the last 2 the highlight; highLightColor is a colour resource id.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(textView.getContext(), R.color.text_default)), 0, span.length() - singleTextLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(textView.getContext(), highLightColor)), span.length() - singleTextLength, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

}
