/*
 * Same update path as the base widget, starting ServiceWidget3 with FIRST_ACTION3.
 */
package jp.jalriro.ginbuck.widget;

/**
 * 押すたびにスリープ時間を順に切り替えるウィジェット。ServiceWidget3が描画する
 */
public class GinBuckWidget3 extends GinBuckWidget {

	public GinBuckWidget3() {
		super(ServiceWidget3.class, ServiceWidget3.FIRST_ACTION3);
	}
}
