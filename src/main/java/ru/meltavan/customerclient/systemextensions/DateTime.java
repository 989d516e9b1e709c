package ru.meltavan.customerclient.systemextensions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A mutable local date and time.
 * <p>
 * Months: getMonth() counts from 1 (January = 1), while setMonth() takes Calendar's count from 0
 * (January = 0). PendingOrderFragment copies a month with {@code date.month = other.month - 1},
 * which relies on this.
 */
public class DateTime implements Comparable<DateTime>
{
    private final Calendar calendar = Calendar.getInstance();

    public DateTime(Date date)
    {
        calendar.setTime(date);
    }

    public static DateTime Now()
    {
        return new DateTime(new Date());
    }

    /**
     * Parses value with a SimpleDateFormat pattern, e.g. ("21.05.1990", "dd.MM.yyyy"). Text that
     * does not fit the pattern throws IllegalArgumentException.
     */
    public static DateTime fromString(String value, String format)
    {
        try
        {
            return new DateTime(new SimpleDateFormat(format, Locale.getDefault()).parse(value));
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Spells a number of minutes as days, hours and minutes, leaving out zero parts, e.g. 1505
     * gives "1 days 1 hours 5 minutes" with the given unit words. A minute part of exactly 1 uses
     * oneMinute as its unit word.
     */
    public static String dateStringFromMins(int mins, String days, String hours, String minutes, String oneMinute)
    {
        int d = mins / (24 * 60);
        int h = mins % (24 * 60) / 60;
        int m = mins % 60;

        StringBuilder sb = new StringBuilder();
        if (d > 0)
            sb.append(d).append(' ').append(days);
        if (h > 0)
            sb.append(sb.length() > 0 ? " " : "").append(h).append(' ').append(hours);
        if (m > 0)
            sb.append(sb.length() > 0 ? " " : "").append(m).append(' ').append(m == 1 ? oneMinute : minutes);
        return sb.toString();
    }

    public String toString(String format)
    {
        return new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getTime()
    {
        return calendar.getTimeInMillis();
    }

    public Date getDate()
    {
        return calendar.getTime();
    }

    public int getYear()
    {
        return calendar.get(Calendar.YEAR);
    }

    public void setYear(int year)
    {
        calendar.set(Calendar.YEAR, year);
    }

    /**
     * 1 to 12.
     */
    public int getMonth()
    {
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 0 to 11, as Calendar.MONTH.
     */
    public void setMonth(int month)
    {
        calendar.set(Calendar.MONTH, month);
    }

    /**
     * Day of the month, from 1.
     */
    public int getDay()
    {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setDay(int day)
    {
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    /**
     * 0 to 23.
     */
    public int getHour()
    {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public void setHour(int hour)
    {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    public int getMinute()
    {
        return calendar.get(Calendar.MINUTE);
    }

    public void setMinute(int minute)
    {
        calendar.set(Calendar.MINUTE, minute);
    }

    public void addMonth(int count)
    {
        calendar.add(Calendar.MONTH, count);
    }

    public void addDay(int count)
    {
        calendar.add(Calendar.DAY_OF_MONTH, count);
    }

    public void addMinute(int count)
    {
        calendar.add(Calendar.MINUTE, count);
    }

    /**
     * Earlier times come first.
     */
    @Override
    public int compareTo(DateTime other)
    {
        return calendar.compareTo(other.calendar);
    }
}
