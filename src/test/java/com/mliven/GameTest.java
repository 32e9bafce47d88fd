/*
 * Boots GameEngine once in headless MicroEmulator, records the first screen's state and time, and
 * waits until its intro state 1 has ended. Before each test a fresh InputHandler becomes
 * GameEngine.screen, and keys go in through handleKey and ticks through update, so the world is
 * driven step by step from the test thread. Tests run in name order, so job01 checks the first
 * screen before later tests replace it. The constants are key codes fed as the canvas would
 * receive them, and STAR is the code of '*'.
 */
package com.mliven;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;
import unnamed.InputHandler;
import unnamed.Texts;

/**
 * Drives the game screen as the canvas does, in MicroEmulator started headless.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7, STAR = 42;
	static InputHandler started;
	static int startedState;
	static long startedTime;
	InputHandler screen;
	GameWorld world;
	
	@BeforeClass
	public static void startEmulator() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.mliven.GameEngine"});
		started = GameEngine.screen;
		startedState = started.world.state;
		startedTime = started.world.time;
		// The wait is at most 100 sleeps of 50 ms, ending as soon as state 1 is left.
		for (int i = 0; i < 100 && started.world.state == 1; i++) {
			Thread.sleep(50);
		}
	}
	
	@Before
	public void freshScreen() {
		// GameConfig is static and shared by all tests, so values a test changes are set back
		// here.
		GameConfig.mode = 0;
		GameConfig.hintsOn = false;
		GameConfig.coins = 50;
		GameEngine.screen = screen = new InputHandler();
		screen.reset();
		world = screen.world;
	}
	
	void press(int code) {
		screen.handleKey(code, true);
	}
	
	void release(int code) {
		screen.handleKey(code, false);
	}
	
	void ticks(int n) {
		for (int i = 0; i < n; i++) {
			screen.update();
		}
	}
	
	Player me() {
		return world.currentPlayer();
	}
	
	Player rival() {
		return world.otherPlayer();
	}
	
	@Test
	public void job01Start() {
		// If fewer than 20 ticks had passed when the state was read, the intro was still showing;
		// otherwise it had already become 0.
		assertEquals(startedTime < 20 ? 1 : 0, startedState);
		assertEquals(0, started.world.state);
		assertEquals("Get ready!", Texts.get(101));
	}
	
	@Test
	public void job02FightKeys() {
		// Twenty updates carry the world from state 1, entered at reset, into fighting state 0.
		ticks(20);
		press(FIRE);
		press(FIRE);
		// The second FIRE queues the chain, and attack 5 lasts 6 ticks, so after 6 ticks the
		// player is in attack 10.
		ticks(6);
		assertEquals(10, me().state);
		press(UP);
		assertEquals(3, me().state);
		me().setState(0);
		press(RIGHT);
		assertEquals(1, me().state);
		me().setState(0);
		press(LEFT);
		ticks(8);
		assertEquals(7, me().state);
		press(DOWN);
		assertEquals(14, me().state);
		release(LEFT);
		me().setState(0);
		press(STAR);
		press(RIGHT);
		assertEquals(8, me().state);
		press(DOWN);
		press(LEFT);
		assertEquals(9, me().state);
		release(STAR);
		press(FIRE);
		press(STAR);
		assertEquals(6, me().state);
		release(STAR);
		release(FIRE);
		rival().setState(13);
		press(RIGHT);
		assertEquals(4, me().state);
		me().setState(0);
		me().moves = 0;
		press(LEFT);
		assertEquals(1, me().state);
		press(RIGHT);
		// 25 is the starting x of 30 less the 5 that rewind takes from a player facing right.
		assertEquals(25, me().x);
		me().setState(16);
		press(FIRE);
		assertTrue(world.tipShown && world.dialog.isOpen());
	}
	
	@Test
	public void job03Releases() {
		ticks(20);
		press(LEFT);
		release(LEFT);
		ticks(8);
		assertEquals(0, me().state);
		me().setState(6);
		release(FIRE);
		assertEquals(1, me().phase);
		me().stage = 4;
		release(STAR);
		assertEquals(2, me().phase);
		me().setState(7);
		release(LEFT);
		assertEquals(0, me().state);
		me().setState(1);
		release(LEFT);
		assertEquals(2, me().state);
	}
	
	@Test
	public void job04Hints() {
		GameConfig.hintsOn = true;
		ticks(20);
		press('1');
		press('3');
		assertEquals(1, me().moves);
		assertEquals(1, rival().moves);
	}
	
	@Test
	public void job05TicksToKnockOut() {
		ticks(20);
		// At 60 the player stands 10 from the rival at 70, inside the 15 reach, so attack 5's 10
		// damage takes the rival's 5 moves to 0 and knocks it out.
		me().x = 60;
		rival().moves = 5;
		press(FIRE);
		ticks(6);
		assertEquals(0, rival().moves);
		// The knocked out rival's stage counts 20 ticks, after which tick sets state 12.
		ticks(20);
		assertEquals(12, world.state);
		world.reset();
		ticks(20);
		// A rival at 40 is 10 from the player at 30, and its next timed attack takes 10 moves, all
		// the player has, which leads to state 13 and the retry question.
		rival().x = 40;
		me().moves = 10;
		ticks(40);
		assertEquals(13, world.state);
		assertTrue(world.dialog.isOpen());
	}
	
	@Test
	public void job06KnockOutConfirm() {
		world.setState(12);
		press(OK);
		assertEquals(3, world.state);
		assertEquals(1000, world.score);
		world.history = new Object[] {"a"};
		world.expected = new Object[] {"b"};
		world.setState(12);
		press(OK);
		assertEquals(11000, world.score);
		press(BACK);
		assertEquals(8, world.state);
	}
	
	@Test
	public void job07StageClear() {
		world.finishRound();
		press(OK);
		// finishRound with full moves set bonus 100 and score 10 * 100 = 1000.
		assertEquals(100, world.pending);
		press(OK);
		assertEquals(1, world.state);
		// The OK already moved on to stage 1, so one advance reaches the last stage, 2, and the
		// next finds none left and sets 7.
		world.advance();
		world.advance();
		assertEquals(7, world.state);
		GameConfig.mode = 1;
		world.setState(3);
		press(OK);
		assertEquals(5, world.state);
	}
	
	@Test
	public void job08AllCleared() {
		world.score = 1000;
		world.setState(7);
		press(OK);
		// A score of 1000 pays 1000 / 100 = 10 coins onto the 50 set before each test.
		assertEquals(60, GameConfig.coins);
		assertEquals(4, world.state);
		press(OK);
		// The second OK ends the game, and exit clears GameEngine.screen.
		assertNull(GameEngine.screen);
	}
	
	@Test
	public void job09Continue() {
		world.setState(5);
		press(OK);
		assertEquals(6, world.state);
		world.pending = 10;
		press(OK);
		press(OK);
		assertEquals(39, GameConfig.coins);
		assertEquals(1, world.state);
		world.setState(5);
		press(BACK);
		// Twenty ticks let state 15 pass on to 4.
		ticks(20);
		assertEquals(4, world.state);
	}
	
	@Test
	public void job10Retry() {
		world.dialog.show("retry?", true);
		world.setState(13);
		press(OK);
		assertEquals(1, world.state);
		world.dialog.show("retry?", true);
		world.setState(13);
		press(DOWN);
		press(OK);
		assertEquals(5, world.state);
	}
	
	@Test
	public void job11OptionsMenu() {
		press(BACK);
		press(UP);
		assertEquals(GameWorld.ITEM_QUIT, world.cursor.index());
		press(OK);
		assertEquals(Texts.get(49), world.dialog.text);
		press(DOWN);
		press(OK);
		press(DOWN);
		assertEquals(0, world.cursor.index());
		press(DOWN);
		press(RIGHT);
		assertEquals("Weiter", Texts.get(1));
		press(LEFT);
		assertEquals("Continue", Texts.get(1));
		press(DOWN);
		press(OK);
		press(OK);
		assertTrue(GameConfig.musicOn);
		press(DOWN);
		press(OK);
		assertTrue(world.paused);
		press(BACK);
		press(DOWN);
		press(DOWN);
		press(OK);
		press(OK);
		assertEquals(1, world.state);
		press(BACK);
		press(BACK);
		assertEquals(1, world.state);
		press(BACK);
		press(UP);
		press(UP);
		press(OK);
		press(OK);
		assertEquals(5, world.state);
		assertFalse(world.dialog.isOpen());
	}
	
	@Test
	public void job12GetReady() {
		press(BACK);
		press(BACK);
		ticks(20);
		assertEquals(0, world.state);
		world.setState(14);
		press(BACK);
		assertEquals(8, world.state);
	}
	
	@Test
	public void job13Questions() {
		world.setState(9);
		world.confirming = true;
		press(OK);
		assertEquals(11, world.state);
		press(UP);
		assertEquals(3, me().state);
		world.confirming = true;
		rival().moves = 20;
		press(OK);
		assertEquals(1, world.state);
	}
	
	@Test
	public void job14ResetFlags() {
		ticks(20);
		press(STAR);
		press(LEFT);
		screen.resetFlags();
		ticks(8);
		press(FIRE);
		assertEquals(5, me().state);
	}
	
	@Test
	public void job15Render() {
		Image image = Image.createImage(176, 208);
		int[] before = new int[1], after = new int[1];
		// Every state from 0 to 15 is drawn once, so each text id 100 + state and each branch of
		// the number shown is used.
		for (int s = 0; s < 16; s++) {
			world.setState(s);
			screen.render(image.getGraphics());
		}
		// Pixel (4, 80) lies on the dialog's left border, which is drawn at x 4 from y 208 / 3 =
		// 69 downwards, and it is white before the tip opens.
		image.getRGB(before, 0, 1, 4, 80, 1, 1);
		world.showTip();
		screen.render(image.getGraphics());
		image.getRGB(after, 0, 1, 4, 80, 1, 1);
		assertTrue(before[0] != after[0]);
	}
	
	@Test
	public void job16OptionsPersist() {
		GameConfig.language = 1;
		GameConfig.musicOn = false;
		// setCoins saves all three options, and the statics are then set back so that startApp
		// must restore them from the store.
		GameConfig.setCoins(42);
		GameConfig.language = 0;
		GameConfig.musicOn = true;
		GameConfig.coins = 50;
		// Clearing screen lets startApp run its setup again instead of returning early.
		GameEngine.screen = null;
		new GameEngine().startApp();
		assertEquals(1, GameConfig.language);
		assertFalse(GameConfig.musicOn);
		assertEquals(42, GameConfig.coins);
		assertEquals("Weiter", Texts.get(1));
	}
	
	@Test
	public void rulesHits() {
		ticks(20);
		press(FIRE);
		// At 30 against 70 the attack ends 40 apart, beyond the 15 reach, so nothing is taken.
		ticks(6);
		assertEquals(100, rival().moves);
		me().x = 60;
		// Guarding low (14) blocks the hit even at 10 apart.
		rival().setState(14);
		press(FIRE);
		ticks(6);
		assertEquals(100, rival().moves);
		rival().setState(0);
		press(FIRE);
		ticks(6);
		// The unguarded rival loses 10, keeps 100 as prevMoves for the grey bar, and is locked in
		// state 16.
		assertEquals(90, rival().moves);
		assertEquals(100, rival().prevMoves);
		assertTrue(rival().locked);
	}
	
	@Test
	public void rulesPaying() {
		world.setState(6);
		world.pending = 30;
		GameConfig.coins = 20;
		press(OK);
		press(OK);
		assertEquals(10, world.pending);
		assertEquals(15, world.state);
		// pendingIndex 3 makes quit restart at stage 2, the last one, so paying after the rival's
		// knock out advances to state 7.
		world.pendingIndex = 3;
		world.quit();
		rival().setState(13);
		world.setState(6);
		world.pending = 0;
		GameConfig.coins = 20;
		press(OK);
		assertEquals(7, world.state);
	}
	
	@Test
	public void rulesStageMenu() {
		press(BACK);
		// BACK opens the options at entry 0, and four downs wrap 0, 7, 6, 5, 4, reaching the
		// stages entry.
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(OK);
		press(DOWN);
		// The stages list is open, so count is 1 until BACK closes it.
		assertEquals(1, world.cursor.count());
		press(BACK);
		assertEquals(0, world.cursor.count());
		assertEquals(GameWorld.ITEM_STAGES, world.cursor.index());
		press(OK);
		press(DOWN);
		press(OK);
		assertEquals(Texts.get(181), world.dialog.text);
		press(OK);
		world.advance();
		assertEquals(7, world.state);
	}
	
	@Test
	public void rulesLapseAfterSixTicks() {
		ticks(20);
		press(STAR);
		press(DOWN);
		ticks(7);
		press(LEFT);
		assertEquals(9, me().state);
		me().setState(0);
		press(DOWN);
		ticks(8);
		press(LEFT);
		assertEquals(0, me().state);
		ticks(7);
		assertEquals(0, me().state);
		ticks(1);
		assertEquals(7, me().state);
	}
}
