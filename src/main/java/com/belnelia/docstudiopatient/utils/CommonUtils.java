package com.belnelia.docstudiopatient.utils;

import android.content.Context;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用校验与格式化
 */
public class CommonUtils {

	/** 中国大陆手机号：11位，以1开头 */
	private static final Pattern CELLPHONE = Pattern.compile("^1\\d{10}$");

	/** 身份证前17位的加权因子 */
	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/** 加权和 mod 11 对应的校验码 */
	private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	public static boolean isCellphone(String phone) {
		return phone != null && CELLPHONE.matcher(phone).matches();
	}

	/**
	 * Checks an 18-digit (or old 15-digit) mainland ID card number: format, date of birth and,
	 * for 18 digits, the check digit. Shows a toast with the reason when it is invalid.
	 */
	public static boolean checkIdCard(String idCard, Context context) {
		String error = idCardError(idCard == null ? "" : idCard.trim().toUpperCase(Locale.US));
		if (error != null) {
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** @return null when valid, otherwise the message to show */
	private static String idCardError(String id) {
		if (id.length() == 0) {
			return "身份证号码不能为空";
		}
		String birth;
		if (id.length() == 18) {
			if (!id.matches("^\\d{17}[\\dX]$")) {
				return "身份证号码格式不正确";
			}
			birth = id.substring(6, 14);
		} else if (id.length() == 15) {
			if (!id.matches("^\\d{15}$")) {
				return "身份证号码格式不正确";
			}
			birth = "19" + id.substring(6, 12);
		} else {
			return "身份证号码应为15位或18位";
		}
		if (!isValidBirth(birth)) {
			return "身份证号码中的出生日期无效";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
			}
			if (ID_CHECK[sum % 11] != id.charAt(17)) {
				return "身份证号码校验位错误";
			}
		}
		return null;
	}

	/** yyyyMMdd, a real date, not before 1900 and not in the future */
	private static boolean isValidBirth(String birth) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			return Integer.parseInt(birth.substring(0, 4)) >= 1900
					&& !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 转换成分秒：e.g. 650 -> "10分50秒" (minutes and seconds padded to two digits).
	 */
	public static String getTimeShowStringTwo(int seconds) {
		int minute = seconds / 60;
		int second = seconds % 60;
		return (minute >= 10 ? "" + minute : "0" + minute) + "分"
				+ (second >= 10 ? "" + second : "0" + second) + "秒";
	}

	/**
	 * Index of the n-th (1-based) occurrence of ch in s, or -1 when s holds fewer than n.
	 * e.g. getCharacterPosition("P,C,D,Road", 3, ",") -> 5.
	 */
	public static int getCharacterPosition(String s, int n, String ch) {
		if (s == null || ch == null || ch.length() == 0 || n <= 0) {
			return -1;
		}
		int index = -1;
		for (int i = 0; i < n; i++) {
			index = s.indexOf(ch, index + 1);
			if (index < 0) {
				return -1;
			}
		}
		return index;
	}
}
