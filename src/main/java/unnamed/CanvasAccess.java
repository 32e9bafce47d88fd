package unnamed;

import com.mliven.GameEngine;
import javax.microedition.lcdui.Canvas;

/**
 * The canvas that maps key codes to game actions.
 */
final class CanvasAccess {
	
	static Canvas canvas() {
		return GameEngine.screen;
	}
}
