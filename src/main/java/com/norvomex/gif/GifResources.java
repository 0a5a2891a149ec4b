/*
 * Holds styleable attribute arrays and the index constants that locate each attribute within them;
 * for example GifTextureView_isOpaque is 1, so it picks the second entry of GifTextureView.
 */
package com.norvomex.gif;

public final class GifResources {

  public static final class Styleables {

    public static final int GifTextureView_gifSource = 0;
    public static final int GifTextureView_isOpaque = 1;

    public static final int GifView_freezesAnimation = 0;
    public static final int[] CustomTheme = {
			2130837637
		}
    ;
    public static final int CustomTheme_gifViewStyle = 0;


    public static final int[] GifTextureView = {
			2130837636 /* gif:gifSource */, 2130837651 /* gif:isOpaque */
		};
    public static final int[] GifView = {
			2130837634 /* gif:freezesAnimation */
		};
  }
}
