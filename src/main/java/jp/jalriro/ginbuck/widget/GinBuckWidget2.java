/*
 * Same update path as the base widget, starting ServiceWidget2 with FIRST_ACTION2.
 */
package jp.jalriro.ginbuck.widget;

/**
 * 5つのボタンのウィジェット。ServiceWidget2が描画する
 */
public class GinBuckWidget2 extends GinBuckWidget {

	public GinBuckWidget2() {
		super(ServiceWidget2.class, ServiceWidget2.FIRST_ACTION2);
	}
}
