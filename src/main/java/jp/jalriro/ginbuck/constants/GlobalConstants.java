package jp.jalriro.ginbuck.constants;

/**
 * このアプリ全体で使いまわすキーの類を登録してやる
 * 
 */
public class GlobalConstants {

	// アラームセット時に紐づけるIntentに付与するString
	public static final String ALARM_INFO = "alarm_info";

}
