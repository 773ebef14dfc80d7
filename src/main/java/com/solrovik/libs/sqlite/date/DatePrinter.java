/*
 * Formatting interface: the value can be epoch millis, a Date or a Calendar, returned as a new
 * String or appended to a given StringBuffer, plus an Object form with FieldPosition and pattern,
 * time zone and locale getters.
 */
package com.solrovik.libs.sqlite.date;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface DatePrinter {
    String format(long millis);

    String format(Date date);

    String format(Calendar calendar);

    StringBuffer format(long millis, StringBuffer buf);

    StringBuffer format(Date date, StringBuffer buf);

    StringBuffer format(Calendar calendar, StringBuffer buf);

    String getPattern();

    TimeZone getTimeZone();

    Locale getLocale();

    StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos);
}
