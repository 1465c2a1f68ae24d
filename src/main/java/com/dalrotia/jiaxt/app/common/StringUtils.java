/*
 * Static helpers for parsing and formatting dates, testing role and client codes, and rewriting
 * strings, HTML fragments and XML entities. Three per-thread SimpleDateFormat instances (to the
 * second, to the minute, and day only) serve the toDate family and are also used by friendly_time,
 * isToday and getToday. Other date methods build a fresh formatter on each call. Most methods
 * catch their own exceptions and fall back to null, 0, false, an empty string or the input, so
 * callers check the result instead of catching. The week helpers depend on getCaculateWeekINT,
 * which numbers weekdays from 0 for Monday; getWeekstr turns that index into a label.
 */
package com.dalrotia.jiaxt.app.common;

import android.annotation.SuppressLint;

import com.dalrotia.jiaxt.app.api.URLs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
@SuppressLint("SimpleDateFormat")
public class StringUtils {
    private static final Pattern emailer = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * SimpleDateFormat keeps mutable parse state and is not thread-safe, so each thread gets its
     * own instance on its first get(); this one covers full timestamps to the second.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    /**
     * Minute-precision variant, used only by toDate1.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater1 = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
    };

    /**
     * Day-only variant shared by toDate2, toDateShortFormat, friendly_time, isToday and getToday.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * 将字符串转位日期类型
     *
     * @param sdate
     * @return
     */
    public static Date toDate(String sdate) {
        // Null is returned when the text does not start with the seconds pattern; DateFormat.parse
        // may stop before the end, so trailing characters are ignored.
        Date date = null;
        try {
            date = dateFormater.get().parse(sdate);
        } catch (ParseException e) {

        }
        return date;

    }

    public static Date toDate1(String sdate) {
        Date date = null;
        try {
            date = dateFormater1.get().parse(sdate);
        } catch (ParseException e) {

        }
        return date;

    }

    /**
     * 将2011-01-01 00:00转换为"yyyy-MM-dd"
     *
     * @param sdate
     * @return
     */
    public static Date toDate2(String sdate) {
        // Because parsing stops after the day, "2011-01-01 00:00" yields midnight of that day;
        // text that doesn't start with a date gives null.
        Date date = null;
        try {
            date = dateFormater2.get().parse(sdate);
        } catch (ParseException e) {

        }
        return date;
    }

    /**
     * 将"2013-04-15"转化为Date
     * @param sdate
     * @return
     */
    public static Date toDateShortFormat(String sdate) {
        // Same formatter and behaviour as toDate2.
        Date date=null;
        try {
            date = dateFormater2.get().parse(sdate);
        } catch (ParseException e) {

        }
        return date;
    }

    /**
     * 在指定日期上新增天数
     *
     * @return
     */
    public static Date dateCalculator(Date today, int days) {
        // Calendar rolls months and years, e.g. Jan 31 plus 1 gives Feb 1; a negative count goes
        // backwards, and a null date fails inside setTime and returns null.
        Date resultDate = null;
        try {
            Calendar todayCal = Calendar.getInstance();
            todayCal.setTime(today);
            todayCal.add(Calendar.DAY_OF_MONTH, days);
            resultDate = todayCal.getTime();
        } catch (Exception e) {

        }
        return resultDate;
    }

    /**
     * 将年月日用-拼接起来
     *
     * @return
     */
    public static String getStringYMD(int year, int month, int day) {
        // No zero padding is added, so (2013, 4, 5) gives "2013-4-5"; the month is used exactly as
        // passed.
        String result = null;
        try {
            result = year + "-" + month + "-" + day;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 将日期类型转位字符串
     *
     * @return
     */
    public static String DateToString(Date sdate) {
        // A null date makes format throw, so null is returned.
        String result = null;
        try {
            SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd");
            result = sdfYMD.format(sdate);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 将字符串日期转位"yyyy-MM-dd"格式
     *
     * @return
     */
    public static String DateToYMD(String sdate) {
        // Parsing and reformatting normalises the text, so "2013-4-5" comes back as "2013-04-05"
        // and any time part is dropped; unparseable or null input gives null.
        String result = null;
        try {
            SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd");
            result = sdfYMD.format(sdfYMD.parse(sdate));

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 将日期转位"yy-MM-dd"格式的字符串
     *
     * @return
     */
    public static String DateToYYMMDD(Date date) {
        // For example 2013-04-15 becomes "13-04-15"; getThisDay compares dates through this
        // string. Null input returns null.
        String result = null;
        try {
            SimpleDateFormat sdfYYMMDD = new SimpleDateFormat("yy-MM-dd");
            result = sdfYYMMDD.format(date);

        } catch (Exception e) {

        }
        return result;
    }


    /**
     * 判断客户端编码是否以g或G开头
     *
     * @param client
     * @return true 以g或G开头
     */
    public static boolean isGLClient(String client) {

        // indexOf(...) == 0 means the code starts with that letter; a null code throws inside the
        // try and leaves false.
        boolean res = false;
        try {
            if (client.indexOf("g") == 0 || client.indexOf("G") == 0) {
                res = true;
            } else {
                res = false;
            }
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * 判断角色是否为1024
     *
     * @param role
     * @return true 角色为1024
     */
    public static boolean isXZClient(String role) {

        // Exact string match, so a padded value such as "01024" gives false.
        boolean res = false;
        try {
            if ("1024".equals(role)) {
                res = true;
            } else {
                res = false;
            }
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * 判断角色是否包含标志位4
     *
     * @param role
     * @return true 包含标志位4
     */
    public static boolean isJSClient(String role) {

        // The role is read as a bit set: "20" (binary 10100) gives 20 & 4 = 4, so true, while "16"
        // gives 0. A non-numeric or null role fails parsing and leaves false.
        boolean res = false;
        try {
            int r = Integer.parseInt(role);
            int roleFlag = r & 4;
            if (roleFlag == 4) {
                res = true;
            } else {
                res = false;
            }
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * 判断角色是否包含标志位16
     *
     * @param role
     * @return true 包含标志位16
     */
    public static boolean isXGClient(String role) {
        // Same bit test on 16: "20" gives 20 & 16 = 16, true; "4" gives false.
        boolean res = false;
        try {
            int r = Integer.parseInt(role);
            int roleFlag = r & 16;
            if (roleFlag == 16) {
                res = true;
            } else {
                res = false;
            }
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * 将字符串日期转位"yyyy-MM-dd HH:mm"格式，失败时返回原字符串
     *
     * @return
     */
    public static String DateToYMDHM(String sdate) {
        // A successful parse drops the seconds, e.g. "2013-04-15 09:30:12" becomes "2013-04-15
        // 09:30".
        String result = sdate;
        try {
            SimpleDateFormat sdfYMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            result = sdfYMDHM.format(sdfYMDHM.parse(sdate));
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 将字符串日期转位"MM-dd HH:mm"格式，失败时返回原字符串
     *
     * @return
     */
    public static String DateToMDHM(String sdate) {
        // The same pattern parses, so the input must itself begin with month and day; the year
        // defaults while parsing and is dropped on output, e.g. "04-15 09:30:00" gives "04-15
        // 09:30".
        String result = sdate;
        try {
            SimpleDateFormat sdfMDHM = new SimpleDateFormat("MM-dd HH:mm");
            result = sdfMDHM.format(sdfMDHM.parse(sdate));
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 将时间中的"/"替换为"-"格式
     *
     * @return
     */
    public static String replaceSplitter(String sdate) {
        // replace swaps every slash in one pass, so "2013/04/15" becomes "2013-04-15" after one
        // loop. The test is > 0, so text whose only slash is the first character comes back
        // unchanged; null comes back as null.
        try {
            while (sdate.indexOf("/") > 0) {
                sdate = sdate.replace("/", "-");
            }

        } catch (Exception e) {

        }
        return sdate;
    }

    /**
     * 得到年份
     *
     * @param date
     * @return
     */
    public static int getYear(Date date) {
        // Uses the default time zone; a null date leaves 0.
        int result = 0;
        try {
            Calendar c = GregorianCalendar.getInstance();
            c.setTime(date);
            result = c.get(Calendar.YEAR);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 得到月份
     *
     * @param date
     * @return
     */
    public static int getMonth(Date date) {
        // Calendar.MONTH is zero-based, so April gives 3; add 1 for the calendar month number.
        // Null gives 0.
        int result = 0;
        try {
            Calendar c = GregorianCalendar.getInstance();
            c.setTime(date);
            result = c.get(Calendar.MONTH);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 得到天
     *
     * @param date
     * @return
     */
    public static int getDay(Date date) {
        // Day of the month, 1 to 31; null gives 0.
        int result = 0;
        try {
            Calendar c = GregorianCalendar.getInstance();
            c.setTime(date);
            result = c.get(Calendar.DATE);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 判断是为 今 或 昨，否则返回日
     *
     * @param dateTime
     * @return
     */
    public static String getThisDay(Date dateTime) {
        // Both dates are reduced to yy-MM-dd strings, so the time of day doesn't matter. If the
        // date plus one day equals today, the second label is used; otherwise the day-of-month
        // number such as "15". A null date makes the comparison throw and yields the empty string.
        String result = "";
        try {
            String todayStr = DateToYYMMDD(new Date());
            if (DateToYYMMDD(dateTime).equals(todayStr)) {
                result = "\u4eca";
            } else if (DateToYYMMDD(dateCalculator(dateTime, 1)).equals(
                    todayStr)) {
                result = "\u6628";
            } else {
                result = getDay(dateTime) + "";
            }
        } catch (Exception e) {

        }
        return result;

    }

    /**
     * 根据"yyyy-MM-dd"日期字符串获取星期信息
     *
     * @param DateStr
     * @return
     */
    public static String getWeekDay(String DateStr) {
        // Pattern E gives the short weekday name in the default locale, so the text varies by
        // locale; null or unparseable input returns the empty string.
        String weekStr = "";
        if (DateStr != null) {
            try {
                SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdfdate = new SimpleDateFormat("E");
                Date date = sdfYMD.parse(DateStr); // 将字符串转换成date类型

                weekStr = sdfdate.format(date);
            } catch (Exception e) {

            }
        }
        return weekStr;
    }


    /**
     * 根据"yyyy-MM-dd HH:mm:ss"时间字符串获取描述性时间，如6小时前
     *
     * @param sdate
     * @return
     */
    public static String friendly_time(String sdate) {
        // Null means the text did not start with a full yyyy-MM-dd HH:mm:ss timestamp.
        Date time = toDate(sdate);
        if (time == null) {
            return "Unknown";
        }
        String ftime = "";
        Calendar cal = Calendar.getInstance();

        // 判断是否是同一天
        String curDate = dateFormater2.get().format(cal.getTime());
        String paramDate = dateFormater2.get().format(time);
        // On the same local day the result is relative: whole hours elapsed, or under one hour the
        // elapsed minutes with a floor of 1, each followed by a fixed suffix. 95 minutes ago gives
        // 1 hour; 30 seconds ago gives 1 minute.
        if (curDate.equals(paramDate)) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                ftime = Math
                        .max((cal.getTimeInMillis() - time.getTime()) / 60000,
                                1) + "\u5206\u949f\u524d";
            else
                ftime = hour + "\u5c0f\u65f6\u524d";
            return ftime;
        }

        // Dividing epoch milliseconds by 86,400,000 counts days in UTC, not local dates, so days
        // is the number of UTC midnights between the two instants; 3 to 10 give the count with a
        // suffix, and more than 10 give the yyyy-MM-dd date.
        long lt = time.getTime() / 86400000;
        long ct = cal.getTimeInMillis() / 86400000;
        int days = (int) (ct - lt);
        // Reached when the local dates differ but both instants fall in the same UTC day, which
        // depends on the device time zone; it uses the same-day wording.
        if (days == 0) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                ftime = Math
                        .max((cal.getTimeInMillis() - time.getTime()) / 60000,
                                1) + "\u5206\u949f\u524d";
            else
                ftime = hour + "\u5c0f\u65f6\u524d";
        } else if (days == 1) {
            ftime = "\u6628\u5929";
        } else if (days == 2) {
            ftime = "\u524d\u5929";
        } else if (days > 2 && days <= 10) {
            ftime = days + "\u5929\u524d";
        } else if (days > 10) {
            ftime = dateFormater2.get().format(time);
        }
        // A time in a later UTC day than now makes days negative, which matches no branch and
        // returns the empty string.
        return ftime;
    }

    /**
     * 判断给定字符串时间是否为今日
     *
     * @param sdate
     * @return boolean
     */
    public static boolean isToday(String sdate) {
        // Only the yyyy-MM-dd prefix is parsed, so a full timestamp also works; unparseable text
        // gives false.
        boolean b = false;
        Date time = toDate2(sdate);
        Date today = new Date();
        if (time != null) {
            String nowDate = dateFormater2.get().format(today);
            String timeDate = dateFormater2.get().format(time);
            if (nowDate.equals(timeDate)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * 判断给定字符串是否空白串。 空白串是指由空格、制表符、回车符、换行符组成的字符串 若输入字符串为null或空字符串，返回true
     *
     * @param input
     * @return boolean
     */
    public static boolean isEmpty(String input) {
        // Only space, tab, carriage return and line feed count as blank; any other character,
        // including other whitespace, makes the string non-empty.
        if (input == null || "".equals(input))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }

        }
        return true;
    }

    /**
     * 判断是不是一个合法的电子邮件地址
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        // The regex then runs on the untrimmed text, so leading or trailing spaces give false.
        if (email == null || email.trim().length() == 0)
            return false;
        return emailer.matcher(email).matches();
    }

    /**
     * 字符串转整数
     * @param str [要转换的字符]
     * @param defValue [转换失败后的默认值]
     * @return
     */
    public static int toInt(String str, int defValue) {
        try {
            // The parameter doubles as the result and is overwritten only when parsing succeeds:
            // "12" gives 12; "12a", "" or null give defValue.
            defValue = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * 对象转整十进制
     * @param obj
     * @return 转换异常返回 0
     */
    public static int toInt(Object obj) {
        if (obj == null)
            return 0;
        // Goes through toString, so Integer 5 gives 5 but Double 5.0 becomes "5.0", fails to parse
        // and gives 0.
        return toInt(obj.toString(), 0);
    }

    /**
     * String转long类型
     * @param obj
     * @return 转换异常返回 0
     */
    public static long toLong(String obj) {
        try {
            // Null, blank, decimal or out-of-range text all end at the 0 below.
            return Long.parseLong(obj);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * String转boolean类型
     * @param b
     * @return 转换异常返回 false
     */
    public static boolean toBool(String b) {
        try {
            // parseBoolean returns true only for "true" in any letter case and false for
            // everything else, null included.
            return Boolean.parseBoolean(b);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 截取"code="与其后第一个"&"之间的内容
     *
     * @param content
     * @return
     */
    public static String toSubCode(String content) {
        String result = null;
        int codeIndex = 0;
        int ampIndex = 0;
        try {
            // For "a?code=XYZ&b=1", skipping the 5 characters of "code=" leaves "XYZ&b=1", and the
            // text before the first "&" gives "XYZ". Without a later "&", substring(0, -1) throws
            // and null is returned.
            codeIndex = content.indexOf("code=");
            String rest = content.substring(codeIndex+5, content.length());
            ampIndex = rest.indexOf("&");
            result = rest.substring(0, ampIndex);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 在用HTML方式将源文件去掉标签，以显示源码
     *
     * @param content
     * @return
     */
    public static String replaceHTMLString(String content) {
        String result;
        try {
            result = content.replaceAll("&nbsp;", " ");
            // "&nbsp;" is handled first, because once "&" becomes "#re#" it would no longer match.
            // replaceXMLString turns "#re#" back into "&".
            result = result.replaceAll("&", "#re#");
        } catch (Exception e) {
            // Null content ends here.
            result = null;
        }
        return result;
    }

    /**
     * 替换在文章图中的src，只显示线上地址的图
     *
     * @param content
     * @return
     */
    public static String replaceXMLString(String content) {
        String result = content;
        try {
            // Runs first to turn the "#re#" marker from replaceHTMLString back into "&" before any
            // src rewriting.
            result = result.replaceAll("#re#", "&");
            // The leading slash of a root-relative path is consumed, so the host value is joined
            // directly to the rest of the path.
            result = result.replaceAll(
                    "src=\"/",
                    "src=\"" + URLs.getInstance().URL_IMAGE_HOST);
            result = result.replaceAll(
                    "src='/",
                    "src='" + URLs.getInstance().URL_IMAGE_HOST);
            // Alt attributes that hold a URL become src attributes: absolute ones as they are,
            // root-relative ones prefixed with the host like src.
            result = result.replaceAll(
                    "alt=\"http:",
                    "src=\"http:");
            result = result.replaceAll(
                    "alt=\"/",
                    "src=\"" + URLs.getInstance().URL_IMAGE_HOST);
            result = result.replaceAll(
                    "alt='/",
                    "src='" + URLs.getInstance().URL_IMAGE_HOST);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 将2012-01-01中的后5位转换为01-01（MM-dd）格式
     *
     * @param str
     * @return
     */
    public static String getTimeMMDD(String str) {
        String result;
        try {
            // Drops the first five characters, the year and its separator, then turns slashes into
            // dashes: "2012/01/01" gives "01-01". Null or shorter input falls back to the original
            // value.
            result = str.substring(5, str.length()); // 去掉年份信息
            result = result.replaceAll("/", "-");

        } catch (Exception e) {
            result = str;
        }
        return result;
    }

    /**
     * 将2012-01-01中的后5位转换为01-01（MM-dd）格式
     *
     * @param str
     * @return
     */
    public static String getTimeMD(String str) {
        String result = null;
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfMD = new SimpleDateFormat("MM-dd");
        try {
            // Parsing stops after the day, so "2012-01-01 08:00" still gives "01-01"; a parse
            // failure prints a stack trace and returns null.
            result = sdfMD.format(sdfYMD.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将时间格式2012-09-22 16:14去掉前面年月日信息
     *
     * @param str
     * @return
     */
    public static String getTimeHM(String str) {
        String result = null;
        SimpleDateFormat sdfYMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdfHM = new SimpleDateFormat("HH:mm");
        try {
            // Needs at least yyyy-MM-dd HH:mm: "2012-09-22 16:14" gives "16:14"; unparseable text
            // returns null after printing a stack trace.
            result = sdfHM.format(sdfYMDHM.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 截取"~"之前的部分，并将其中的"-"替换为":"
     *
     * @param original
     * @return
     */
    public static String getClassDateTime(String original) {
        String result = null;
        try {
            // A null argument fails at indexOf and returns null.
            String tmp = original;

            // For "08-30~10-00" this yields "08:30". With no "~", the whole string is kept.
            int index = tmp.indexOf("~");
            if (index == -1)
                index = tmp.length();
            tmp = tmp.substring(0, index);
            tmp = tmp.replaceAll("-", ":");
            result = tmp;
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * 返回本周的星期一（符合中国习惯，周一为一周起点）
     *
     * @return
     */
    public static Date getMondayZH() {
        int y;
        int m;
        int d;

        // getCaculateWeekINT gives 0 for Monday through 6 for Sunday, so subtracting it from today
        // lands on Monday, e.g. Wednesday is 2 and moves back two days; the time of day is kept.
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(new Date());
        y = c.get(Calendar.YEAR);
        if (c.get(Calendar.YEAR) < 99)
            y = 2000 + y;
        // Calendar.MONTH is zero-based, while getCaculateWeekINT expects 1 to 12.
        m = c.get(Calendar.MONTH) + 1;
        d = c.get(Calendar.DAY_OF_MONTH);
        int day_of_week = getCaculateWeekINT(y, m, d);
        c.add(Calendar.DAY_OF_MONTH, -day_of_week);

        return c.getTime();
    }

    /**
     * 返回本周的星期日（符合中国习惯，周一为一周起点）
     *
     * @return
     */
    public static Date getSundayZH() {
        int y;
        int m;
        int d;
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(new Date());
        y = c.get(Calendar.YEAR);
        if (c.get(Calendar.YEAR) < 99)
            y = 2000 + y;
        m = c.get(Calendar.MONTH) + 1;
        d = c.get(Calendar.DAY_OF_MONTH);
        int day_of_week = getCaculateWeekINT(y, m, d);
        // Adding 6 minus the index lands on Sunday, e.g. Wednesday (2) moves forward four days;
        // the date is also printed to standard output.
        c.add(Calendar.DAY_OF_MONTH, 6 - day_of_week);
        System.out.printf("%tF\n", c.getTime());
        return c.getTime();
    }

    /**
     * 获取本周的星期一
     *
     * @return
     */
    public static Date getMonday() {
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so adding 8 minus it reaches the
        // next Sunday, and going back six days gives the Monday before. Wednesday (4): +4 to
        // Sunday, then -6 to Monday. On a Sunday (1) it adds 7, so the result is the following
        // day.
        c.add(Calendar.DAY_OF_MONTH, 8 - c.get(Calendar.DAY_OF_WEEK));
        c.add(Calendar.DAY_OF_MONTH, -6);
        System.out.printf("%tF\n", c.getTime());
        return c.getTime();
    }

    /**
     * 获取本周的星期日
     *
     * @return
     */
    public static Date getSunday() {
        Calendar c = Calendar.getInstance();
        // The same step as getMonday without going back: Wednesday (4) gives the Sunday four days
        // later, and a Sunday gives the Sunday a week later.
        c.add(Calendar.DAY_OF_MONTH, 8 - c.get(Calendar.DAY_OF_WEEK));
        System.out.printf("%tF\n", c.getTime());
        return c.getTime();
    }

    /**
     * 根据开始时间和结束时间获得天数
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @return
     */
    public static double getSub(Date startDate, Date endDate) {
        double result = 0;
        try {
            GregorianCalendar cal1 = new GregorianCalendar();
            GregorianCalendar cal2 = new GregorianCalendar();
            cal1.setTime(startDate);
            cal2.setTime(endDate);

            // Long division by 86,400,000 ms truncates before the double conversion, so the result
            // is whole days toward zero, positive when startDate is later: 36 hours later gives
            // 1.0. A null date leaves 0.
            result = (cal1.getTimeInMillis() - cal2.getTimeInMillis())
                    / (60 * 60 * 24 * 1000);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * 根据指定日期返回当前的星期
     *
     * @return
     */
    public static int getCaculateWeekINT(int y, int m, int d) {
        // Gregorian leap rule for the given year, used only for February of that year.
        boolean leap;
        if (y % 400 == 0) {
            leap = true;
        } else if ((y % 4 == 0) && (y % 100 != 0)) {
            leap = true;
        } else {
            leap = false;
        }

        // 1980年
        int total = (y - 1980) + (y - 1980 + 3) / 4;

        // total starts as the years since 1980 plus the leap years from 1980 to y-1 (for 1981,
        // (1+3)/4 = 1); each year adds one weekday step since 365 % 7 = 1. The cases fall through
        // on purpose, so month m adds the lengths of months 1 to m-1 and then the day. For
        // 2024-01-01: 44 + 47/4 = 55, plus 1 is 56, and 56 % 7 = 0, Monday.
        switch (m - 1) {
            case 11:
                total += 30;
            case 10:
                total += 31;
            case 9:
                total += 30;
            case 8:
                total += 31;
            case 7:
                total += 31;
            case 6:
                total += 30;
            case 5:
                total += 31;
            case 4:
                total += 30;
            case 3:
                total += 31;
            case 2:
                total += (leap) ? 29 : 28;
            case 1:
                total += 31;
            case 0:
                total += d;
        }

        // For years before 1980 total can be negative, and % then gives a negative value that
        // getWeekstr maps to the empty string.
        return total % 7;// 0对应周一
    }

    /**
     * 获取周几（中文表示）
     *
     * @param week 0-6
     * @return 一 ~ 日
     */
    public static String getWeekstr(int week) {
        // Maps the Monday-first index from getCaculateWeekINT to a one-character label; values
        // outside 0 to 6 give the empty string.
        String result = "";
        switch (week) {
            case 0:
                result = "\u4e00";
                break;
            case 1:
                result = "\u4e8c";
                break;
            case 2:
                result = "\u4e09";
                break;
            case 3:
                result = "\u56db";
                break;
            case 4:
                result = "\u4e94";
                break;
            case 5:
                result = "\u516d";
                break;
            case 6:
                result = "\u65e5";
                break;

        }
        return result;
    }

    /**
     * 根据指定日期返回当前的星期
     *
     * @return
     */

    public static String CaculateWeekDay(String dateStr) {
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd");

        try {
            int y, m, d;
            Calendar c = GregorianCalendar.getInstance();

            // Input under six characters after trimming, such as "04-15", is taken as month and
            // day and gets the current year and a dash prepended; the result is also printed to
            // standard output.
            if ((dateStr != null) && dateStr.trim().length() < 6) {
                c.setTime(new Date());

                dateStr = c.get(Calendar.YEAR) + "-" + dateStr;
                System.out.println(dateStr);
            }

            // Only the yyyy-MM-dd prefix is read; the Calendar then supplies year, 1-based month
            // and day to getCaculateWeekINT, whose index getWeekstr turns into a label.
            Date date = sdfYMD.parse(dateStr); // 将字符串转换成date类型
            c.setTime(date);
            y = c.get(Calendar.YEAR);
            if (c.get(Calendar.YEAR) < 99)
                y = 2000 + y;
            m = c.get(Calendar.MONTH) + 1;
            d = c.get(Calendar.DAY_OF_MONTH);
            int day_of_week = getCaculateWeekINT(y, m, d);
            dateStr = getWeekstr(day_of_week);
        } catch (ParseException e) {
            // On a parse failure the input is returned, with the year already prepended if it was
            // short.
            e.printStackTrace();

        }
        return dateStr;

    }

    /**
     * 数据千分位第3位数添加“,”分隔符
     *
     * @param text
     * @return
     */
    public static String fmtMicrometer(String text) {
        DecimalFormat df = null;
        // The pattern keeps as many decimals as the text has, up to two: "1234" gives "1,234",
        // "1234.5" gives "1,234.5", and "1234567.891" rounds to "1,234,567.89". Only a dot after
        // the first character counts, so ".5" takes the integer pattern. text must not be null,
        // since indexOf runs outside the try.
        if (text.indexOf(".") > 0) {

            // A pattern ending in a dot makes DecimalFormat always show the separator, so "12."
            // keeps its trailing dot.
            if (text.length() - text.indexOf(".") - 1 == 0) {
                df = new DecimalFormat("###,##0.");
            } else if (text.length() - text.indexOf(".") - 1 == 1) {
                df = new DecimalFormat("###,##0.0");
            } else {
                df = new DecimalFormat("###,##0.00");

            }
        } else {
            df = new DecimalFormat("###,##0");
        }
        // Unparseable text is formatted as 0 with the chosen pattern, e.g. "abc" gives "0".
        double number = 0.0;
        try {
            number = Double.parseDouble(text);
        } catch (Exception e) {

        }

        return df.format(number);
    }

    /**
     * 格式化生成 x/y
     */
    public static String getPercent(int x, int y) {
        String result = "";
        // A zero denominator gives "0.0%" without dividing.
        if (y == 0) {
            result = "0.0%";
        } else {
            double xx = x * 1.0;
            double yy = y * 1.0;
            double percent = xx / yy;
            // The % suffix makes DecimalFormat multiply by 100 and keep one decimal: 1 of 3 gives
            // "33.3%", 3 of 2 gives "150.0%".
            DecimalFormat df = new DecimalFormat("##.0%");
            result = df.format(percent);
        }
        return result;
    }

    /**
     * 将字符\r\n替换成\n
     * @param oldStr
     * @return
     */
    public static String replaceRN(String oldStr){
        // Only CR LF pairs change; a lone carriage return stays, and null input throws.
        return oldStr.replace("\r\n", "\n");
    }

    public static String subYYMMDD(String str) {
        String result = str;
        try {
            // Drops the first two characters, e.g. "2013-05-16" becomes "13-05-16"; null or
            // shorter input returns null.
            result = result.substring(2, str.length());
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public static String getStringTimeNum(String str) {
        // 2013-05-16T09:30:00
        // 20130516093000
        String result = str;
        try {
            // Every colon, dash and capital T is removed wherever it occurs; null input returns
            // null.
            result = result.replaceAll(":", "").replaceAll("-",
                    "").replaceAll("T", "");
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public static String getStringTime(String str) {
        String result = str;
        try {
            // "2013-05-16T09:30:00" gives "2013-05-16 09:30:00"; every capital T is replaced, and
            // null returns null.
            result = result.replaceAll("T", " ");
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 将xml专用符号，转为普通格式
     *
     * @param oldStr
     * @return
     */
    public static String replaceXMLFormat(String oldStr) {
        String newStr = oldStr;
        try {
            // &amp; is decoded last so that an escaped entity such as "&amp;lt;" becomes the
            // literal "&lt;" rather than "<".
            newStr = newStr.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                    .replaceAll("&apos;", "'").replaceAll("&quot;", "\"")
                    .replaceAll("&amp;", "&");
        } catch (Exception e) {
            // Null input ends here and returns null.
            newStr = null;
        }
        return newStr;
    }

    public static String getItem(String inputStr, String tag) {
        String result = "";
        try {
            // The opening tag is tag.length() + 2 characters long, so start is the first character
            // after it: for "<a>x</a>" and tag "a", start is 3, end is 4 and the result is "x".
            // Only the first pair is read; a missing closing tag makes substring throw and leaves
            // the empty string.
            int start = inputStr.indexOf("<" + tag + ">") + tag.length() + 2;
            int end = inputStr.indexOf("</" + tag + ">");
            result = inputStr.substring(start, end);
        } catch (Exception e) {

        }
        return result;
    }

    public static String inputStreamToStr(InputStream is) throws IOException {
        String str = null;
        try {

            // The whole stream is copied in 4096-byte chunks until read returns -1 and only then
            // decoded as UTF-8, so multi-byte characters split across chunks still decode
            // correctly.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];

            int len;

            while ((len = is.read(buffer)) != -1) {

                baos.write(buffer, 0, len);

            }

            baos.flush();

            str = baos.toString("UTF-8");

        } catch (Exception e) {

        } finally {
            // The stream is closed in every case, so the caller gives up ownership; a read failure
            // returns null, while a failure in close propagates as IOException.
            is.close();
        }
        return str;
    }

    public static long getToday() {
        long result = 0;
        Calendar c = Calendar.getInstance();

        // Removing the dashes from the local yyyy-MM-dd date gives a sortable number such as
        // 20130516.
        String strCurrentDate = dateFormater2.get().format(c.getTime());
        strCurrentDate = strCurrentDate.replace("-", "");

        result = Long.parseLong(strCurrentDate);

        return result;
    }

    public static long twoDateDistance(Date startDate, Date endDate) {
        // 计算两个时间相差的毫秒数
        long nStart;
        long nEnd;

        // A null date on either side returns -1.
        if (startDate == null) {
            return -1;
        }

        if (endDate == null) {
            return -1;
        }

        try {
            nStart = startDate.getTime();
        } catch (Exception e) {
            return -1;
        }

        try {
            nEnd = endDate.getTime();
        } catch (Exception e) {
            return -1;
        }

        // Milliseconds from start to end, negative when endDate is earlier.
        return nEnd - nStart;
    }
}
