/*
 * Keeps a two-level list. While open is set, up, down, index and draw act on the selected entry's
 * own list instead of this one, and select clears it. move wraps the selection by the number of
 * page lines, or by the number of ids when there are none. step cycles the selected option's value
 * without opening it, while confirm opens only an entry that owns a list. page turns a Menu into
 * scrolling text, where selected is the first line shown.
 */
package com.mliven;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import unnamed.Texts;

/**
 * A list of entries (text ids) with a selection, where an entry may own a list of its own: the
 * values of an option, or a submenu. A page of text is a Menu too: a title and lines to scroll.
 */
public final class Menu {
	
	private final int[] ids;
	private final Menu[] lists;
	private String title;
	private String[] lines;
	private int selected;
	private boolean open;
	
	Menu(int[] ids, Menu[] lists) {
		this.ids = ids;
		this.lists = lists;
	}
	
	/**
	 * The result is 1 while an entry's list is open and 0 otherwise.
	 */
	public int count() {
		return open ? 1 : 0;
	}
	
	public int index() {
		return list().selected;
	}
	
	public void select(int i) {
		open = false;
		selected = i;
	}
	
	public void up() {
		// up adds 1 and down subtracts 1, both wrapping within the active list.
		list().move(1);
	}
	
	public void down() {
		list().move(-1);
	}
	
	public void activate() {
		step();
	}
	
	public void step() {
		lists[selected].move(1);
	}
	
	public Menu itemAt(int i) {
		return lists[i];
	}
	
	public int value() {
		return selected;
	}
	
	public void confirm() {
		// Once opened, the list stays open until select is called.
		open = open || lists[selected] != null;
	}
	
	void page(String title, String text) {
		this.title = title;
		lines = split(text);
		selected = 0;
	}
	
	private Menu list() {
		return open ? lists[selected] : this;
	}
	
	private void move(int by) {
		int size = lines != null ? lines.length : ids.length;
		// Adding size before the modulo keeps the result non-negative: from 0 by -1 with 8 entries
		// gives 7.
		selected = (selected + by + size) % size;
	}
	
	void draw(Graphics g, int width) {
		int lineHeight = g.getFont().getHeight();
		if (lines != null) {
			g.drawString(title, width / 2, 4, Graphics.TOP | Graphics.HCENTER);
			drawLines(g, lines, selected, 4, 4 + lineHeight);
			return;
		}
		Menu list = list();
		String[] labels = new String[list.ids.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = Texts.get(list.ids[i]);
			if (list == this && lists[i] != null) {
				// Only top-level entries show the current value of their own list after a colon.
				labels[i] += ": " + Texts.get(lists[i].ids[lists[i].selected]);
			}
		}
		g.setColor(0xc0c0c0);
		g.fillRect(0, 4 + list.selected * lineHeight, width, lineHeight);
		g.setColor(0);
		drawLines(g, labels, 0, 4, 4);
	}
	
	static String[] split(String text) {
		Vector lines = new Vector();
		int from = 0;
		// Each '|' ends a line, so "a|b|" gives "a", "b" and "".
		for (int bar = text.indexOf('|'); bar >= 0; bar = text.indexOf('|', from)) {
			lines.addElement(text.substring(from, bar));
			from = bar + 1;
		}
		lines.addElement(text.substring(from));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
	
	static void drawLines(Graphics g, String[] lines, int from, int x, int y) {
		for (int i = from; i < lines.length; i++) {
			g.drawString(lines[i], x, y + (i - from) * g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
