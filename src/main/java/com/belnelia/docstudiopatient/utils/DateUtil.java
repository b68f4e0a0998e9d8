/*
 * Keeps a shared year and month cursor, seeded from today's date when the class loads. nextMonth
 * and upMonth step it forward and back with year rollover and return "year-month" without zero
 * padding, e.g. "2015-3". extendDate separately moves a yyyyMMdd string one month ahead.
 */
package com.belnelia.docstudiopatient.utils;

import java.util.Calendar;

public class DateUtil {

	/**
	 * The cursor month is 1-based, unlike Calendar.MONTH.
	 */
	public static int month = Calendar.getInstance().get(Calendar.MONTH)+1;
	public static int year = Calendar.getInstance().get(Calendar.YEAR);
	public static int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

	public static  String nextMonth() {
		// 十二月之后进入下一年
		if (month == 12) {
			month = 1;
			year++;
		} else {
			month++;
		}
		// 返回改变后的年月
		return year + "-" + month;
	}

	public static String upMonth() {
		// 一月之前回到上一年
		if (month == 1) {
			month = 12;
			year--;
		} else {
			month--;
		}
		// 同理返回改变后的年月
		return year + "-" + month;
	}

	public static String curMonth() {
		return year + "-" + month;
	}
	
	
	public static String extendDate(String startTime){
		int y = Integer.valueOf(startTime.substring(0,4));
		int m = Integer.valueOf(startTime.substring(4,6));
		String d = startTime.substring(6,8);
		String date;
		if(m==12){
			date=(y+1) + "01";
		}else if(m<9){
			date=y + "0" + (m+1);
		}else{
			date=""+y+(m+1);
		}
		// 下个月没有这一天时取该月最后一天
		Calendar next = Calendar.getInstance();
		// Calendar months are 0-based, so m%12 is already the next month. For "20150131" this sets
		// February 2015, last is 28, and the result is "20150228".
		next.set(m==12 ? y+1 : y, m%12, 1);
		int last = next.getActualMaximum(Calendar.DAY_OF_MONTH);
		if(Integer.valueOf(d) > last){
			d = "" + last;
		}
		
		return date + d;
	}
}
