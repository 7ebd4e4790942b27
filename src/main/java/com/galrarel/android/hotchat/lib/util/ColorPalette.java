/*
 * Supplies colors as hex strings and as drawables. nextColor walks palette in order and wraps back
 * to the start after the last entry, keeping its position in the static colorIndex that every
 * caller shares. accentColors is a public array of hex strings, and colorDrawables holds prebuilt
 * ColorDrawable instances whose 0xFF alpha byte makes each one fully opaque.
 */
package com.galrarel.android.hotchat.lib.util;

import android.graphics.drawable.ColorDrawable;

public class ColorPalette {
	private static int lastIndex = 0;
	/**
	 * One-based position of the last color returned; 0 means nextColor has not been called yet.
	 */
	private static int colorIndex = 0;
	private static int pickIndex = 0;

	/**
	 * Some entries occur more than once, including back to back, so two calls in a row can return
	 * the same string.
	 */
	private static String[] palette = {"#ad8754"
									,"#b79785"
									,"#7f4b3d"
									,"#bdc9c0"
									,"#757d62"
									,"#757d62"
									,"#a8805b"
									,"#e0e1e1"
									,"#e0e0e0"
									,"#414645"
									,"#7f8985"
									,"#696969"
									,"#558432"
									,"#6a451c"
									,"#b1aba9"
									,"#585851"
									,"#5f6480"
									,"#e0e1e1"
									,"#e1ced2"
									,"#ddcec8"
									,"#6c6c69"
									,"#534a43"
									,"#a07b5a"
									,"#95928f"
									,"#5b5e61"
									,"#7d8998"
									,"#dedbde"
									,"#4b5387"
									,"#9f9793"
									,"#514633"
									,"#eae5de"
									,"#837b64"
									,"#191e03"
									,"#e7e2db"
									,"#19191a"
									,"#43291c"
									,"#81c1e3"
									,"#e0e1e1"
									,"#e1ced2"
									,"#ec6b28"
									,"#caab97"
									,"#f9faf8"
									,"#685f5d"
									,"#6c4f3b"
									,"#a4adab"
									,"#fbfafb"
									,"#dfdfdf"
									,"#e3dfde"
									,"#6f594c"
									,"#cebda7"
									,"#887045"
									,"#cbb5a5"
									,"#7f5758"
									,"#b8cac1"
									,"#354d51"
									,"#7fd4d4"
									,"#e6ddcb"
									,"#dbd1c8"
									,"#f6e6c9"
									,"#5e5543"
									,"#443a34"
									,"#b8cac1"
									,"#354d51"
									,"#7fd4d4"
									,"#39484d"
									,"#bcb6aa"
									,"#f3ebda"
									,"#ffe46b"
									,"#353131"
									,"#f1dfcb"
									,"#bf9679"
									,"#231a1f"
									,"#4e3416"
									,"#c2af65"
									,"#e0e0e0"
									,"#969cec"
									,"#f1f0ef"
									,"#354d51"
									,"#cbd5f7"
									,"#8e7979"
									,"#808289"
									,"#34323a"
									,"#7a7336"
									,"#858589"
									,"#5d4a45"
									,"#61df6a"
									,"#e0e1e1"
									,"#e1ced2"
									,"#ec6b28"
									,"#dfdfdf"
									,"#e3dfde"
									,"#c2af65"
									,"#97ac99"};
	public static String[] accentColors = {"#983838","#8d4669"
											,"#94368d","#77468d"
											,"#50468d","#415bc4"
											,"#265f99","#468d84"
											,"#3c813e","#fe4a5d"
											,"#7e862d","#b35400"
											,"#983838"};

	private static ColorDrawable[] colorDrawables = {
		new ColorDrawable(0xFFFBFAFB),
		new ColorDrawable(0xFFDFDFDF),
		new ColorDrawable(0xFFE3DFDE),
		new ColorDrawable(0xFF6F594C),
		new ColorDrawable(0xFFCEBDA7),
		new ColorDrawable(0xFF887045),
		new ColorDrawable(0xFFCBB5A5),
		new ColorDrawable(0xFF7F5758),
		new ColorDrawable(0xFFB8CAC1),
		new ColorDrawable(0xFF354D51),
		new ColorDrawable(0xFF7FD4D4),
		new ColorDrawable(0xFFE6DDCB),
	};

	public static String nextColor() {
		// Increments first and reads at colorIndex - 1, so the first call returns palette[0]. Once
		// colorIndex has reached the array length, the next call resets it to 1 and returns
		// palette[0] again.
		colorIndex++;
		if (colorIndex > palette.length) {
			colorIndex = 1;
		}
		return palette[colorIndex - 1];
	}
}
