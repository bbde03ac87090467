/*
 * Number formatting and lenient parsing: the parse methods return 0 or a supplied default on bad
 * input instead of throwing.
 */
package com.evrovex.ustv.utils;

import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberUtils {
    public static float keepOneRadixPoint(float value) {
        float result = 0;
        try {
            // US symbols keep the decimal mark a dot so that parseFloat can read the text back.
            // Rounding is DecimalFormat's default half-even, so 1.26 gives 1.3 and 1.2345 gives
            // 1.2.
            NumberFormat nf = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            result = Float.parseFloat(nf.format(value));
        } catch (Exception e) {}

        return result;
    }

    public static String formatNumber(int number) {
        // Only values above 10000 are scaled: 25600 becomes 2.6 plus the ten_thousand string,
        // while 10000 stays "10000".
        return number > 10000 ? keepOneRadixPoint(number / 10000.0f)
                + UstvApplication.instance.getString(R.string.ten_thousand)
                : "" + number;
    }

    /**
     * Null, blank or non-numeric text such as "12a" returns 0 after the stack trace is printed;
     * the overload below returns defaultValue instead.
     */
    public static int parseInt (String intString){
        int result = 0;
        try {
            result = Integer.parseInt(intString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int parseInt (String intString, int defaultValue){
        int result = defaultValue;
        try {
            result = Integer.parseInt(intString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static float parseFloat(String floatString){
        float result = 0.0f;
        try {
            result = Float.parseFloat(floatString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
