package com.common;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

	/**
	 * 判断字符串是否是数字,是数字可以转换整形
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isNummber(String str) {
		boolean flag = false;
		if (!TextUtils.isEmpty(str)) {
			try {
				Integer.parseInt(str);
				flag = true;
			} catch (NumberFormatException e) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 格式化时长显示(00:00)
	 * 
	 * @param durtion
	 * @return
	 */
	public static String formatDurtion(String durtion) {
		// Cuts anything from the first dot, then drops a leading hour field: "00:03:25.4" becomes
		// "00:03:25" and then "03:25".
		if (TextUtils.isEmpty(durtion)) {
			durtion = "00:00";
		} else {
			int index = durtion.indexOf(".");
			if (index > 0) {
				durtion = durtion.substring(0, index);
			}
			String[] split = durtion.split(":");
			// Since "00".endsWith(split[0]) is tested, the hour field passes when it is "00", "0"
			// or empty; substring(3) then removes those first three characters.
			if (split != null && split.length > 2 && "00".endsWith(split[0])) {
				durtion = durtion.substring(3);
			}
		}
		return durtion;
	}

	/**
	 * 根据内容格式化显示
	 * 
	 * @param content
	 * @return
	 */
	public static String getAtAndNickByContent(String content, String nick) {
		StringBuilder sb = new StringBuilder();
		sb.append("@").append(TextUtils.isEmpty(nick) ? "" : nick).append(":").append(TextUtils.isEmpty(content) ? "" : content);
		return sb.toString();
	}

	/**
	 * 转换电话号码 隐藏中间四位
	 * 
	 * @param phone
	 * @return
	 */
	public static String getFormatPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			phone = "";
		} else {
			// Only strings of 11 or more characters are masked: "13812345678" becomes
			// "138****5678", and shorter input is returned unchanged.
			if (phone.length() >= 11) {
				phone = phone.substring(0, 3) + "****" + phone.substring(7);
			}
		}
		return phone;
	}

	/**
	 * 单双字节混合计算长度，双字节字符计为2
	 * 
	 * @param s
	 * @return
	 */
	public static int calcTextSize(CharSequence s) {
		// Starts from the char count and adds one for each char above 0xFF, so "ab中" gives 3 + 1 =
		// 4.
		int count = s.length();
		String regEx = "[^\\x00-\\xff]"; // 单/双字节
		Pattern pat = Pattern.compile(regEx); // 编译正则表达式
		Matcher matcher = pat.matcher(s);
		while (matcher.find()) {
			count++;
		}
		return count;

	}

	/**
	 * 判断两个时间是否为同一年
	 * 
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isThisYear(long time1, long time2) {
		// Both calendars use the default time zone, so the year compared is the local one.
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(new Date(time1));
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(new Date(time2));
		// 判断是否在同一年
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
	}

	/**
	 * 判断是否为同一天
	 * 
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isToday(long time1, long time2) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(new Date(time1));
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(new Date(time2));
		// 判断是否在同一天
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 判断字符串是否为json格式
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isJson(String content) {
		boolean isJSONValid = false;
		try {
			// Only a JSON object passes; an array such as "[1]" makes the constructor throw and
			// gives false.
			new JSONObject(content);
			isJSONValid = true;
		} catch (JSONException e) {
		}

		return isJSONValid;
	}

	public static int toInt(String value) {
		int result = 0;
		if (!TextUtils.isEmpty(value)) {
			try {
				// Any parse failure, such as "12a" or a value beyond int range, leaves the result
				// at 0.
				result = Integer.parseInt(value);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static Long toLong(String value) {
		Long result = 0L;
		if (TextUtils.isEmpty(value)) {
			result = 0L;
		} else {
			try {
				result = Long.parseLong(value);
			} catch (Exception e) {
				result = 0L;
			}

		}
		return result;
	}

	/**
	 * 字符串转换成浮点类型
	 */
	public static double toDouble(String value) {
		double num = 0;
		if (!TextUtils.isEmpty(value)) {
			// Decimals are truncated to one place, not rounded: "3.76" becomes "3.7", and "1.05"
			// becomes "1" because its first decimal is '0'.
			if (value.contains(".")) {
				value = keepDecimalAfterPoint(value, 1);
				try {
					num = Double.parseDouble(value);
				} catch (Exception e) {
				}
			} else {
				// Whole numbers go through toInt, so one beyond int range gives 0.
				num = toInt(value);
			}
		}
		return num;
	}

	public static double toDouble(String value, int length) {
		double num = 0;
		if (!TextUtils.isEmpty(value)) {
			if (value.contains(".")) {
				value = keepDecimalAfterPoint(value, length);
				try {
					num = Double.parseDouble(value);
				} catch (Exception e) {
				}
			} else {
				num = toInt(value);
			}
		}
		return num;
	}

	private static String keepDecimalAfterPoint(String num, int keep) {
		if (TextUtils.isEmpty(num)) {
			num = "0";
		} else {
			try {
				if (num.contains(".")) {
					int lastIndexOfPoint = num.lastIndexOf(".");
					// The last dot is used, and keep 0 drops the dot and all decimals.
					if (keep == 0) { //保留到整数
						num = num.substring(0, lastIndexOfPoint);
					} else if (lastIndexOfPoint + keep < num.length()) { //需要保留的小数位不超过小数点后的位数；否则保留所有小数位
						if (keep == 1 && num.charAt(lastIndexOfPoint + 1) == '0') { //如:1.0102，如果只要保留一位小数，就返回1
							num = num.substring(0, lastIndexOfPoint);
						} else {
							num = num.substring(0, lastIndexOfPoint + keep + 1);  //保留keep位小数
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return num;

	}

	public static String checkStr(String word1) {
		if (TextUtils.isEmpty(word1)) {
			return "";
		} else {
			// Removes each non-word character, keeping only letters, digits and underscore: "a-b
			// c!" gives "abc".
			String regex = "\\W";

			return word1.replaceAll(regex, "");
		}

	}

	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space U+3000, mapped to an ordinary space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms U+FF01 to U+FF5E are shifted down by 0xFEE0 to their ASCII forms,
			// so 'Ａ' (65313) becomes 'A' (65).
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	public static Double roundDouble(double val, int precision) {
		Double ret = null;
		try {
			double factor = Math.pow(10, precision);
			// Rounds half up by adding 0.5 before floor: 1.25 at precision 1 gives floor(13.0) /
			// 10 = 1.3, and -1.25 gives floor(-12.0) / 10 = -1.2.
			ret = Math.floor(val * factor + 0.5) / factor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String getFormatwDate(long date) {
		Date time = new Date(date);
		// The pattern puts a line break between date and time, so the result spans two lines.
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd\nHH:mm");
		return sdFormatter.format(time);
	}
}
