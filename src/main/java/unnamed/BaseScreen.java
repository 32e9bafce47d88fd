package unnamed;

import com.mliven.GameEngine;
import com.mliven.ResourceTable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas of the game screen: hands keys, drawing and hiding on to its subclass, and runs the game
 * loop while it is the engine's screen.
 */
public abstract class BaseScreen extends Canvas implements Runnable {
	
	public abstract void handleKey(int keyCode, boolean pressed);
	
	public abstract void update();
	
	public abstract void render(Graphics g);
	
	public abstract void resetFlags();
	
	protected final void keyPressed(int keyCode) {
		handleKey(keyCode, true);
	}
	
	protected final void keyReleased(int keyCode) {
		handleKey(keyCode, false);
	}
	
	protected final void paint(Graphics g) {
		render(g);
	}
	
	/**
	 * Keys released while the screen is hidden never arrive.
	 */
	protected final void hideNotify() {
		resetFlags();
	}
	
	public final void run() {
		while (GameEngine.screen == this) {
			update();
			repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				return;
			}
		}
	}
	
	public final void open(int resource) {
		Texts.load(resource);
		repaint();
	}
	
	public final void reset() {
		open(ResourceTable.languages[0]);
	}
}
