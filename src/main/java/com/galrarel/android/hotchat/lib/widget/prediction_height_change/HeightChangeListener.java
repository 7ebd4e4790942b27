package com.galrarel.android.hotchat.lib.widget.prediction_height_change;

/**
 * <p>
 * Listen the view measured height.
 *
 */
public interface HeightChangeListener {

	/**
	 * The view height increased.
	 *
	 * @param delta the increased view height
	 */
	public void onHeightIncrease(int delta);

	/**
	 * The view height decreased.
	 *
	 * @param delta the decreased view height
	 */
	public void onHeightDecrease(int delta);
}
