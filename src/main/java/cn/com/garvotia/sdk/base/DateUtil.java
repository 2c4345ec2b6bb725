/*
 * Static helpers that format Date values into fixed patterns and parse strings back, sharing
 * SimpleDateFormat instances built once with the device's default locale and time zone. Most
 * formatters fall back to the current time when formatting fails, while the parsers print the
 * stack trace and return null on a ParseException. Higher-level methods chain these: getFormatDay
 * parses then reformats, and getThradeTime and parse8583Date parse a full timestamp then format it
 * again.
 */
package cn.com.garvotia.sdk.base;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil{

    /**
     * Captured once when the class loads and never refreshed; parse8583Date uses its own local now
     * instead.
     */
    private static Date now = new Date();// 获取当前时间
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat(
            "MM-dd");

    private static SimpleDateFormat fullDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private static SimpleDateFormat iso8583DateFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss");

    /**
     * Produces four characters: a two-digit year followed by a two-digit month.
     */
    private static SimpleDateFormat tradeDateFormat = new SimpleDateFormat(
            "yyMM");

    /**
     * 返回交易的year 和month
     *
     * @return
     */
    public static String tradeDate() {
        Date date = new Date();
        String str = tradeDateFormat.format(date);
        return str.toString();
    }

    /**
     * 格式化时间输出yyyy-MM-dd HH:mm:ss格式的全时间
     *
     * @param date
     * @return
     */
    public static String fullDate(Date date) {
        // A failure such as a null date yields this empty string rather than the current time,
        // unlike the formatters below.
        String str = "";
        try {
            str = fullDateFormat.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 格式化时间输出 09-19格式来输出
     *
     * @param date
     * @return
     */
    public static String shortFormaterDate(Date date) {
        String str;
        try {
            str = monthDayFormat.format(date);
        } catch (Exception e) {
            str = monthDayFormat.format(new Date());
        }
        return str;
    }

    /**
     * 格式化时间 输出yyyy-MM-dd格式的时间
     *
     * @param date
     * @return
     */
    public static String shortDate(Date date) {
        String str;
        try {
            str = shortDateFormat.format(date);
        } catch (Exception e) {
            str = shortDateFormat.format(new Date());
        }
        return str;
    }

    /**
     * 格式化时间输出1108格式的时间
     *
     * @param date
     * @return
     */
    public static String shortMonth(Date date) {
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyMM");
        String str;
        try {
            str = monthFormat.format(date);
        } catch (Exception e) {
            str = monthFormat.format(new Date());// 当前月
        }
        return str;
    }

    /**
     * 将yyyy-MM-dd字符串重新格式化为yyyy-MM-dd
     *
     * @param day
     * @return
     */

    public static String getFormatDay(String day) {

        // An unparseable day leaves date null, so the calendar keeps the current time and the
        // result is today's date; a valid but unpadded month or day comes back zero-padded.
        Date date = DateUtil.parse(day);
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.set(Calendar.DAY_OF_YEAR,
                calendar.get(Calendar.DAY_OF_YEAR));
        calendar.get(Calendar.YEAR);
        day = DateUtil.shortDate(calendar.getTime());

        return day;
    }

    // 传入yyyy-MM-dd HH:mm:ss或yyyy/MM/dd HH:mm:ss格式的时间字符串，返回HH:mm
    public static String getThradeTime(String str) {

        SimpleDateFormat df = new SimpleDateFormat("HH:mm");

        try {

            // parseFullDate returns null on bad input and formatting null throws, so any bad or
            // null string yields the current HH:mm.
            return df.format(parseFullDate(str));
        } catch (Exception e) {

            return df.format(new Date());
        }
    }

    /**
     * 获取指定时间的前一天时间
     *
     * @param date
     * @return
     */
    public static String getpreviousDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar is lenient by default, so on day-of-year 1 setting 0 rolls back to the last day
        // of the previous year.
        calendar.set(Calendar.DAY_OF_YEAR,
                calendar.get(Calendar.DAY_OF_YEAR) - 1);
        return shortDate(calendar.getTime());
    }

    public static String getBeforeSevenDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_YEAR,
                calendar.get(Calendar.DAY_OF_YEAR) - 7);
        return shortDate(calendar.getTime());
    }

    /**
     * 字符串yyyy-MM-dd 转时间
     *
     *
     * @return
     */
    public static Date parse(String day) {
        Date date = null;
        try {
            // Only ParseException is caught: a null day throws NullPointerException, and text
            // after a valid yyyy-MM-dd prefix is ignored.
            date = shortDateFormat.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date parseFullDate(String day) {
        // Runs before the try, so a null day throws; replacing slashes lets yyyy/MM/dd HH:mm:ss
        // input match the dash pattern.
        String str = day.replace("/", "-");

        Date date = null;
        try {
            date = fullDateFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 字符串MMddHHmmss转时间
     *
     *
     * @return
     */
    public static String parse8583Date(String dateStr) {
        Date now = new Date();
        int year = 0;
        // getYear returns the year minus 1900, so for current dates adding 1900 gives the
        // four-digit year, which is prepended to the MMddHHmmss input to form yyyyMMddHHmmss;
        // fullDate then reformats it with dashes and colons, or returns an empty string when
        // parsing failed.
        if (now.getYear() < 1900) {
            year = 1900 + now.getYear();
        } else {
            year = now.getYear();
        }
        dateStr = year + dateStr;
        Date date = null;
        try {
            date = iso8583DateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return fullDate(date);
    }

    /**
     * 时间比较，date不晚于inDate当天23:59:59时返回true
     *
     * @param inDate
     * @param date
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean compareTo(Date inDate, Date date) {
        // Works on a clone so the caller's inDate is untouched; the milliseconds of inDate are
        // kept, and an equal instant counts as not later.
        Date d = (Date) inDate.clone();
        d.setHours(23);
        d.setMinutes(59);
        d.setSeconds(59);
        if (d.getTime() >= date.getTime()) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * 返回表单选择查询时格式时间
     */
    public static long getdaytime(String daytime) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        Date date = null;
        try {
            // A failed parse leaves date null, so the getTime call below throws
            // NullPointerException; on success the result is local midnight of that day in epoch
            // milliseconds.
            date = format.parse(daytime);
        } catch (ParseException e) {

            e.printStackTrace();
        }

        long TimeInMillis = date.getTime();

        return TimeInMillis;
    }
}
