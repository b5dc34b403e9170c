/*
 * Checks user input with regular expressions: an 11-digit mobile number starting with 1, and a
 * password length and character-mix rule.
 */
package com.talbetra.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyUtil {

	public static boolean isMobile(String mobiles) {
		// Digits only: "1" followed by ten more; a null string throws NullPointerException.
		Pattern p = Pattern.compile("^1[0-9]{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/** 密码强度验证规则 */
	public static boolean isPassword(String pwd) {
		Boolean flag = true;

		Boolean bIsPwd = false;
		String format = "^.{6,16}$"; // 6-16个字符
		String format1 = ".*[a-zA-Z]+.*"; // 含字母
		String format2 = ".*[\\d]+.*"; // 含数字
		String format3 = ".*[`~!@#$%^&*()_+\\-=,./?\\|:;\"{}\\[\\]']+.*"; // 含符号
		Pattern pattern = Pattern.compile(format);
		Matcher matcher = pattern.matcher(pwd);
		Boolean bIsOK = matcher.matches();
		if (bIsOK) {
			int includNum = 0;
			Pattern pattern1 = Pattern.compile(format1);
			Matcher matcher1 = pattern1.matcher(pwd);
			bIsPwd = matcher1.matches();
			if (bIsPwd) {
				includNum++;
			}
			Pattern pattern2 = Pattern.compile(format2);
			Matcher matcher2 = pattern2.matcher(pwd);
			bIsPwd = matcher2.matches();
			if (bIsPwd) {
				includNum++;
			}
			// A 6 to 16 character password passes with both a letter and a digit, or with exactly
			// one of them plus a listed symbol, and fails with neither: "abc123" and "abcde!"
			// pass, while "abcdef" and "!!!!!!" fail.
			if (includNum <= 1) {
				if (includNum < 1) {
					flag = false;
				} else {
					Pattern pattern3 = Pattern.compile(format3);
					Matcher matcher3 = pattern3.matcher(pwd);
					bIsPwd = matcher3.matches();
					if (!bIsPwd) {
						flag = false;
					}
				}
			}
		} else {
			flag = false;
		}
		return flag;
	}
}
