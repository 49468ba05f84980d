/*
 * Converts dp to pixels by display density, rounding: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
 */
package jp.jalriro.ginbuck.util;

import android.content.Context;

/**
 * 画面サイズの換算を補助するクラス
 */
public class DisplayUtil {

	/**
	 * dpの値を端末の密度でピクセルに換算する(四捨五入)
	 */
	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
