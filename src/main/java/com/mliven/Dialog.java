/*
 * Holds the dialog's text, which is null while closed, and draws it as a white, framed box that
 * starts a third of the way down the screen. The text is split into lines at each '|', and a
 * question gets one extra line for its two answer labels at the left and right edges.
 */
package com.mliven;

import javax.microedition.lcdui.Graphics;
import unnamed.Texts;

/**
 * A box of text over the game; a question shows Yes and No.
 */
public final class Dialog {
	
	String text;
	private boolean question;
	
	public void show(String text, boolean question) {
		this.text = text;
		this.question = question;
	}
	
	public boolean isOpen() {
		return text != null;
	}
	
	public void close() {
		text = null;
	}
	
	void draw(Graphics g, int width, int height) {
		String[] lines = Menu.split(text);
		int lineHeight = g.getFont().getHeight(), top = height / 3;
		// The box holds one row per text line, one more for a question, and 8 px of padding, so 2
		// lines of a 12 px font with a question give 3 * 12 + 8 = 44 px.
		int bottom = top + (lines.length + (question ? 1 : 0)) * lineHeight + 8;
		g.setColor(0xffffff);
		g.fillRect(4, top, width - 8, bottom - top);
		g.setColor(0);
		g.drawRect(4, top, width - 8, bottom - top);
		Menu.drawLines(g, lines, 0, 8, top + 4);
		if (question) {
			g.drawString(Texts.get(12), 8, bottom - 4, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(Texts.get(13), width - 8, bottom - 4, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
