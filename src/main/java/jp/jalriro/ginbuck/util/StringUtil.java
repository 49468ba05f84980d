/*
 * Null-safe string checks; isNotBlank also rejects strings that trim() empties, such as only
 * spaces or tabs.
 */
package jp.jalriro.ginbuck.util;

/**
 * 文字列の判定を補助するクラス
 */
public class StringUtil {

	/**
	 * nullでも空文字でもないときtrue
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * nullでも空白だけでもないときtrue
	 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
