/*
 * Interface for parsing text into Date values: one parse form throws ParseException, another takes
 * a ParsePosition; parseObject has the same pair of forms, plus pattern, time zone and locale
 * getters.
 */
package com.solrovik.libs.sqlite.date;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface DateParser {
    Date parse(String source) throws ParseException;

    Date parse(String source, ParsePosition pos);

    String getPattern();

    TimeZone getTimeZone();

    Locale getLocale();

    Object parseObject(String source) throws ParseException;

    Object parseObject(String source, ParsePosition pos);
}
