/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the image
 * drawing that the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

	int FLIP_HORIZONTAL = 8192;

	// manipulation 0 draws the image as is, FLIP_HORIZONTAL draws it mirrored
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
