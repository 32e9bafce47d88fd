/*
 * Runs the fight and the flow around it. tick raises a shared time counter and measures each state
 * from the time it was entered. States 1 and 15 pass on after 20 ticks, and while fighting both
 * players are stepped and a knock out lasting 20 ticks ends the round. When drawn, each state
 * shows text id 100 + state. Stages run from 0 to 2 through advance, and coins change only through
 * spend and finish, which save them at once. State 8 is the options screen, and setState remembers
 * the state it was opened from.
 */
package com.mliven;

import javax.microedition.lcdui.Graphics;
import unnamed.Texts;

/**
 * The game: two players, the flow of rounds and stages, the options menu, the help page and the
 * dialog.
 */
public final class GameWorld {
	
	public static final int ITEM_STAGES = 4;
	public static final int ITEM_RESTART = 5;
	public static final int ITEM_GIVE_UP = 6;
	public static final int ITEM_QUIT = 7;
	private static final int STAGES = 3;
	
	public int state, pending, pendingIndex, score, offset;
	public long time;
	public boolean paused, confirming, tipShown;
	public Object[] history, expected;
	public final Menu cursor, menu;
	public final Dialog dialog;
	private Player player, rival;
	private int stage, previousState;
	private long changed;
	
	public GameWorld() {
		// There are eight entries, and entries 1, 2 and 4 own a list of values; setState syncs 1
		// with the language and 2 with music.
		cursor = new Menu(new int[] {1, 2, 3, 22, 4, 5, 6, 7}, new Menu[] {null, new Menu(new int[] {8, 9}, null),
				new Menu(new int[] {10, 11}, null), null, new Menu(new int[] {14, 15, 16}, null), null, null, null});
		menu = new Menu(null, null);
		dialog = new Dialog();
		reset();
	}
	
	public Player currentPlayer() {
		return player;
	}
	
	public Player otherPlayer() {
		return rival;
	}
	
	/**
	 * 8 opens the options menu, or, while it is open, goes back to the state it was opened from.
	 */
	public void setState(int s) {
		if (s == 8) {
			if (state == 8) {
				// Asking for 8 while already in it returns to the saved state, so one key both
				// opens and closes the options.
				s = previousState;
			} else {
				previousState = state;
				cursor.select(0);
				cursor.itemAt(1).select(GameConfig.language);
				// Music on is value 0 and off is value 1.
				cursor.itemAt(2).select(GameConfig.musicOn ? 0 : 1);
			}
			paused = false;
			confirming = false;
			dialog.close();
		}
		state = s;
		// changed marks this change, so tick counts ticks from here; for example, setState(1) at
		// time 100 leaves state 1 at time 120.
		changed = time;
	}
	
	public void reset() {
		score = pending = pendingIndex = stage = 0;
		startStage();
	}
	
	private void startStage() {
		player = new Player(30, true);
		rival = new Player(70, false);
		history = null;
		dialog.close();
		paused = false;
		confirming = false;
		setState(1);
	}
	
	public void quit() {
		// pendingIndex holds a stage plus one, with 0 for none, so 3 restarts stage 2.
		if (pendingIndex > 0) {
			stage = pendingIndex - 1;
			pendingIndex = 0;
		}
		startStage();
	}
	
	public void leave() {
		dialog.close();
		setState(5);
	}
	
	public void advance() {
		// From stage 2 no stage is left, and state 7 follows instead.
		if (stage + 1 < STAGES) {
			stage++;
			startStage();
		} else {
			setState(7);
		}
	}
	
	public void spend() {
		GameConfig.setCoins(GameConfig.coins - 1);
		// Paying after knocking the rival out goes on to the next stage, and otherwise the stage
		// is fought again.
		if (rival.state == 13) {
			advance();
		} else {
			startStage();
		}
	}
	
	public void finish() {
		// One coin is paid per 100 points, rounding down, so a score of 1050 adds 10.
		GameConfig.setCoins(GameConfig.coins + score / 100);
		setState(4);
	}
	
	public static void endGame() {
		GameEngine.exit();
	}
	
	public void finishRound() {
		player.bonus = player.moves;
		// Each remaining move is worth 10 points, so finishing with 60 moves adds 600.
		score += 10 * player.moves;
		setState(3);
	}
	
	public int countKnockedOut() {
		return (player.state == 13 ? 1 : 0) + (rival.state == 13 ? 1 : 0);
	}
	
	public void showTip() {
		tipShown = true;
		dialog.show(Texts.get(17), false);
	}
	
	public void openMenu(Menu m, String title, String text) {
		m.page(title, text);
		paused = true;
	}
	
	public void tick() {
		time++;
		long ticksIn = time - changed;
		if (state == 1 && ticksIn >= 20) {
			setState(0);
		} else if (state == 15 && ticksIn >= 20) {
			setState(4);
		} else if (state == 0 || state >= 9 && state <= 11) {
			player.tick(rival);
			rival.tick(player);
			// An idle rival starts attack 5 whenever the time is a multiple of 40.
			if (rival.state == 0 && time % 40 == 0) {
				rival.setState(5);
			}
			// A dialog shown during the fight, such as the tip, closes as soon as the player is no
			// longer locked.
			if (state == 0 && dialog.isOpen() && !player.locked) {
				dialog.close();
			}
			// a knocked out player's stage counts the ticks since the knock out
			if (rival.state == 13 && rival.stage >= 20) {
				setState(12);
			} else if (player.state == 13 && player.stage >= 20) {
				dialog.show(Texts.get(18), true);
				setState(13);
			}
		}
	}
	
	public void draw(Graphics g) {
		int width = g.getClipWidth(), height = g.getClipHeight();
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		g.setColor(0);
		if (state == 8) {
			(paused ? menu : cursor).draw(g, width);
		} else {
			g.drawLine(0, height * 3 / 4, width, height * 3 / 4);
			drawPlayer(g, player, width, height, 0x0000c0);
			drawPlayer(g, rival, width, height, 0xc00000);
			g.setColor(0);
			g.drawString(Texts.get(14 + stage) + "  " + score + "  $" + GameConfig.coins, 2, 2, Graphics.TOP | Graphics.LEFT);
			// The number follows the state's text: the bonus in 3, the pending value in 5 and 6,
			// the score in 4 and 7, and -1 for none.
			int number = state == 3 ? player.bonus : state == 5 || state == 6 ? pending : state == 4 || state == 7 ? score : -1;
			g.drawString(Texts.get(100 + state) + (number < 0 ? "" : " " + number), width / 2, height / 4, Graphics.TOP | Graphics.HCENTER);
		}
		if (dialog.isOpen()) {
			dialog.draw(g, width, height);
		}
	}
	
	/**
	 * The moves bar (the part lost to the last hit in grey) and the figure: lying when knocked out,
	 * low when guarding low, raised when jumping, with a fist out while attacking.
	 */
	private static void drawPlayer(Graphics g, Player p, int width, int height, int color) {
		// Positions run from 0 to 100 and are scaled to the width. The current player's bar fills
		// the left half and the rival's the right, at moves out of 100 of the bar length.
		int x = p.x * width / 100, floor = height * 3 / 4, bar = p.facingRight ? 2 : width / 2 + 2, length = width / 2 - 4;
		g.setColor(0xc0c0c0);
		g.fillRect(bar, 20, p.prevMoves * length / 100, 4);
		g.setColor(color);
		g.fillRect(bar, 20, p.moves * length / 100, 4);
		if (p.state == 13) {
			g.fillRect(x - 15, floor - 8, 30, 8);
			return;
		}
		// A figure is 30 px tall and 20 when guarding low (14), and it is lifted 12 px when
		// jumping (3).
		int top = floor - (p.state == 14 ? 20 : 30) - (p.state == 3 ? 12 : 0);
		g.fillRect(x - 5, top, 10, floor - top - (p.state == 3 ? 12 : 0));
		if (p.state == 5 || p.state == 6 || p.state >= 8 && p.state <= 10) {
			g.drawLine(x, top + 8, x + (p.facingRight ? 15 : -15), top + 8);
		}
	}
}
