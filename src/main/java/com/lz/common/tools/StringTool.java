/*
 * Helpers for coloring part of a text, converting between bytes and uppercase hex, checking
 * strings against fixed regex patterns, and masking phone numbers.
 */
package com.lz.common.tools;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class StringTool {
	
	public static SpannableStringBuilder addColor(String content, int from, int to, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
        // When to is not greater than from, the text comes back with no span. from and to must lie
        // within content.
        if (to > from) {
            builder.setSpan(redSpan, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
	
	public static String bytes2Str(byte[] src) {
		StringBuilder strBuilder = new StringBuilder(src.length);
		String tmp;
		int value;
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF keeps negative bytes positive, so (byte)0xFF gives "FF", and
			// {0x0A, 0xFF} gives "0AFF".
			value = src[i] & 0xFF;
			tmp = Integer.toHexString(value);
			if (tmp.length() < 2) strBuilder.append(0);
			strBuilder.append(tmp.toUpperCase());
		}
		return strBuilder.toString();
	}

	public static byte[] hexStr2Bytes(String str) {
		// Odd length gets a leading "0", so "ABC" gives {0x0A, 0xBC}. A non-hex pair throws
		// NumberFormatException.
		if (str.length() % 2 == 1) {
            str = "0" + str;
        }
		byte[] arr = new byte[str.length() / 2];
		String tmp;
		int value;
		for (int i = 0, index = 0; index < str.length(); index += 2) {
            tmp = str.substring(index, index + 2);
            value = Integer.parseInt(tmp, 16);
            arr[i] = (byte)value;
            i++;
        }
		return arr;
	}
	
	//判断一个字符串是否都为数字组成
    public static boolean isNumber(String str) 
    {
    	return str.matches("^-?[0-9]+$ *");
    }
    public static boolean isLetter(String str) 
    {
    	// The empty string also matches.
    	return str.matches("^[a-zA-Z]*$");
    }
    public static boolean isLetterWithNumber(String str) 
    {
    	// Needs 6–20 letters or digits, mixing both kinds. "abc123" passes; "abcdef" and "123456"
    	// do not.
    	return str.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
    }
    public static boolean isLetterStartWithNumber(String str) 
    {
    	// Must start with a letter, followed by 5–20 letters or digits that are not all letters,
    	// e.g. "a12345".
    	return str.matches("^([A-Za-z])(?![a-zA-Z]+$)[0-9A-Za-z]{5,20}$");
    }
    public static boolean isPhoneNumber(String str) 
    {
    	return str.matches("^[1][3-9]\\d{9}$");
    }
    
    public static String hidePhoneCenter(String phone) 
    {
    	// Masks the middle four digits of each 11-digit run, e.g. "13812345678" becomes
    	// "138****5678".
    	return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }
}
