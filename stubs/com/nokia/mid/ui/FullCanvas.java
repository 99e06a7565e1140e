// Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a MIDP Canvas
// that draws on the whole screen, and nothing else.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Lacks the Nokia class's key constants such as KEY_SOFTKEY1.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		this.setFullScreenMode(true);
	}
}
