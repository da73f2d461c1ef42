/*
 * Converts between Date objects and formatted strings, reports parts of the current time, and
 * turns a past timestamp into a relative, human-readable label. Every parse or format call builds
 * its own SimpleDateFormat, so no formatter is shared between calls. getCommonFormatDate and
 * getFriendlyDate both go through parse and format. getCurrentDay and compareDate share the
 * YYYYMMDDHHMMSS pattern field, so a string produced by getCurrentDay() can be passed straight to
 * compareDate.
 */
package cn.obsabex.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * Description: 时间操作帮助类
 */
public final class DateUtil {
	
	/**
	 * 匹配规则，常用的时间格式
	 */
	public static String YYYYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";
    
	/**
	 * 格式化输出时间
	 * @param date
	 * @param pattern
	 * @return
	 */
    public static String format(Date date, String pattern) {
        // A fresh formatter is made per call, using the default locale and time zone, so no
        // formatter state carries between callers or threads.
        DateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * 解析字符串为时间
     * @param date
     * @param pattern
     * @return
     * @throws ParseException
     */
    public static Date parse(String date, String pattern) throws ParseException {
        // Parsing starts at the beginning of the string and throws ParseException when no match
        // can be made there. The formatter keeps its default lenient mode.
        DateFormat format = new SimpleDateFormat(pattern);
        return format.parse(date);
    }
    /**
     * Description: 获取指定格式时间
     * 
     * @param time  "yyyyMMdd'T'HHmmss格式"
     * @param format "格式字符串"
     * @return
     */
    public static String getCommonFormatDate(String time, String format){
    	// A null or empty time returns "" without parsing. A parse failure also returns "" after
    	// printing the trace, so callers cannot tell the two cases apart. Input must have a
    	// literal T between the date digits and the time digits.
    	String formateDate = "";
    	if(time != null && !"".equals(time)){
    		Date date;
			try {
				date = parse(time, "yyyyMMdd'T'HHmmss");
			} catch (ParseException e) {
				e.printStackTrace();
				return "";
			}
			formateDate = format(date, format);
    	}
    	return formateDate;
    }
    /**
     * Description: 获取当前年
     * 
     * @return 当前年
     */
    public static int getNowYear() {
        // Each getNow* call builds its own Calendar in the default time zone. Reading several
        // fields through separate calls can therefore straddle a boundary, for example the minute
        // rolling over between getNowMinute and getNowSecond.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Description: 获取当前月
     * 
     * @return 当前月
     */
    public static int getNowMonth() {
        // Calendar.MONTH counts from zero, so January (0) returns 1 and December (11) returns 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * Description: 获取当前日
     * 
     * @return 当前日
     */
    public static int getNowDay() {
        return Calendar.getInstance().get(Calendar.DATE);
    }

    /**
     * Description: 获取当前时
     * 
     * @return 当前时
     */
    public static int getNowHour() {
        // HOUR_OF_DAY is the 24-hour field, ranging from 0 to 23.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Description: 获取当前分
     * 
     * @return 当前分
     */
    public static int getNowMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /**
     * Description: 获取当前秒
     * 
     * @return 当前秒
     */
    public static int getNowSecond() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }

    /**
     * Description: 根据时间字符串获取更友好的时间
     * 
     * @param dateString  时间字符串 
     * @param pattern  时间字符串格式
     * @return 返回更友好的时间字符串
     */
	public static String getFriendlyDate(String dateString, String pattern) { 
    	   try {
    	      Date date=parse(dateString,pattern);
    	      DateFormat fhhmm = new SimpleDateFormat("HH:mm");   
    	      String hhmm = fhhmm.format(date);//12:00
    	      
    	      DateFormat fMMdd = new SimpleDateFormat("MM-dd");   
    	      String MMdd = fMMdd.format(date);
    	      
    	      DateFormat fMMddHHmm = new SimpleDateFormat("MM-dd HH:mm");   
    	      String MMddHHmm = fMMddHHmm.format(date);
    	      
    	      DateFormat fYYYYMMdd = new SimpleDateFormat("yyyy-MM-dd");   
              String YYYYMMdd = fYYYYMMdd.format(date);
              
    	      // Both times are truncated to whole seconds before subtracting. A positive
    	      // difference means the parsed moment is in the past.
    	      long cDate=System.currentTimeMillis()/(1000);//当前时间   秒为单位 
    	      long mDate=date.getTime()/(1000);//时间参数 
    	      long mc=cDate-mDate;//差距秒数 
    	      String myDate = "";
    	      // The branches test increasing thresholds, and an exact boundary falls into the
    	      // lower bucket: mc=60 gives 刚刚 and mc=3600 gives 60分钟前. Other traces: mc=150 gives
    	      // 2分钟前, mc=7300 gives 2小时前, and mc=100000 gives 昨天 followed by HH:mm.
    	      if(mc<0){//时间还未到：返回显示01-10 15:00
    	         myDate=MMddHHmm;
    	      }else if(mc<=60){//一分钟内:返回 刚刚
    	          myDate = "刚刚";
    	      }else if(mc>60&&mc<=60*60){//大于1分钟，并且小于等于一个小时:返回 21分钟前
    	         // Integer division truncates, so 179 seconds gives 2分钟前.
    	         myDate=(int)(mc/60)+"分钟前";
    	      }else if(mc>60*60&&mc<=60*60*24){//大于一小时，小于一天:返回 2个小时前
    	         myDate=(int)(mc/(60*60))+"小时前";
    	      }else if(mc>60*60*24&&mc<=60*60*24*2){//大于一天,小于2天:返回 昨天 15:00
    	         // Buckets count elapsed seconds, so 昨天 covers 24 to 48 hours ago regardless of
    	         // calendar dates.
    	         myDate="昨天 "+hhmm;
    	      }else if(mc>60*60*24*2&&mc<=60*60*24*3){//大于2天,小于3天:返回 前天 14:00
    	         myDate="前天 "+hhmm;
    	      }else if(mc>60*60*24*3&&mc<=60*60*24*365){//大于3天，小于1年:返回 01-10 15:00
    	         myDate=MMddHHmm;
    	      }else{//大余1年:返回2011-12-20
                 // Anything older than 365×86400 seconds shows only the full date.
                 myDate=YYYYMMdd;
              }
    	     return myDate;
    	   } catch (Exception e) {
              // Any exception lands here, including a null string, a bad pattern or an unparseable
              // date, and the method then returns "".
              e.printStackTrace();
           }
    	return "";
    }
    /**
     * Description: 判断两个时间的先后顺序
     * 
     * @param time1
     *            参数一
     * @param time2
     *            参数二
     * @return 如果参数一早于参数二，返回true；否则，返回false
     */
    public static boolean compareDate(String time1, String time2) {
        boolean flag = false;
        // If either argument is null, the method returns false without parsing.
        if (time1 != null && time2 != null) {
            try {
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                // The pattern is read from the static field at call time, and both strings must
                // match it.
                SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDDHHMMSS);
                Date date1 = sdf.parse(time1);
                Date date2 = sdf.parse(time2);
                c1.setTime(date1);
                c2.setTime(date2);
                // The comparison is strict, so equal times give false. A parse failure of either
                // string also leaves the result false.
                flag = c1.before(c2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
    
    /**
     * Description: 获取当前时间
     * 
     * @return 当前日期
     */
    public static String getCurrentDay() {
        // Uses the same pattern as compareDate, so the result is valid input there.
        return format(new Date(), YYYYMMDDHHMMSS);
    }
    
    /**
     * Description: 获取格式化当前时间
     * 
     * @return 当前日期
     */
    public static String getCurrentDay(String format) {
        return format(new Date(), format);
    }
}
