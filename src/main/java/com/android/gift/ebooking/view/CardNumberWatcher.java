/*
 * Reformats typed input into a group of three characters, a group of four, then the rest, all
 * separated by single spaces. The base watcher calls formatText after each non-deleting edit and
 * writes the result back into the field.
 */
package com.android.gift.ebooking.view;

import android.text.Editable;
import android.widget.EditText;

/**
 * Groups the input as 3-4-rest, separated by spaces.
 */
public class CardNumberWatcher extends FormattingTextWatcher {

    /**
     * The field is kept by the base watcher, which detaches and reattaches this watcher around its
     * own text replacement.
     */
    public CardNumberWatcher(EditText editText) {
        super(editText);
    }

    @Override
    String formatText(Editable s) {
        //获取到编辑框整体输入的字符串
        String str = s.toString();
        //格式化字符串
        str = str.replace(" ", "");
        // A part stays empty when the input is too short to reach it, so the append checks below
        // skip it.
        String part1 = "";
        String part2 = "";
        String part3 = "";

        // Spaces were stripped above, so the split counts only real characters, e.g. "1234 5"
        // becomes "12345", giving part1 "123" and part2 "45".
        if (str.length() >= 3) {
            part1 = str.substring(0, 3);
        } else if (str.length() < 3) {
            part1 = str.substring(0, str.length());
        }

        // Example: "12345678" gives part2 "4567" and part3 "8", so the output is "123 4567 8".
        if (str.length() >= 7) {
            part2 = str.substring(3, 7);
            part3 = str.substring(7, str.length());
        } else if (str.length() > 3 && str.length() < 7) {
            part2 = str.substring(3, str.length());
        }
        StringBuilder out = new StringBuilder();
        // A full group gets a trailing space right away, so "1234567" becomes "123 4567 " and the
        // separator appears before the next character is typed.
        if (part1.length() > 0) {
            out.append(part1);
            /*是否加空格*/
            if (part1.length() == 3)
                out.append(" ");
        }

        if (part2.length() > 0) {
            out.append(part2);
            /*是否加空格*/
            if (part2.length() == 4)
                out.append(" ");
        }

        if (part3.length() > 0) {
            out.append(part3);
        }
        return out.toString();
    }
}
