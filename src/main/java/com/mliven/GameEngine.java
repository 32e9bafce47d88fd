/*
 * Sets the game up once. It reads mode and hints from the application descriptor and restores
 * language, music flag and coins from record 1 of the "options" store. It then loads the texts of
 * that language, makes the InputHandler current, runs it on its own thread and starts or stops the
 * music. saveOptions writes the same three values in the order startApp reads them. The static
 * screen is the handle the rest of the game shares, and exit clears it before the MIDlet is
 * destroyed.
 */
package com.mliven;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import unnamed.InputHandler;

/**
 * The MIDlet: reads the settings, shows the game screen and starts its loop, and plays the music.
 */
public final class GameEngine extends MIDlet {
	
	public static InputHandler screen;
	private static GameEngine engine;
	private static javax.microedition.media.Player music;
	
	protected void startApp() {
		// startApp runs again when the MIDlet resumes after a pause, and a set screen means setup
		// is done, so no second screen or thread is made.
		if (screen != null) {
			return;
		}
		engine = this;
		String mode = getAppProperty("Game-Mode");
		// A missing Game-Mode property leaves mode 0.
		GameConfig.mode = mode == null ? 0 : Integer.parseInt(mode.trim());
		GameConfig.hintsOn = "true".equals(getAppProperty("Game-Hints"));
		try {
			RecordStore store = RecordStore.openRecordStore("options", true);
			if (store.getNumRecords() > 0) {
				// When the store is empty the catch-free path skips reading, and the defaults in
				// GameConfig stand.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				GameConfig.language = in.readInt();
				GameConfig.musicOn = in.readBoolean();
				// The order int, boolean, int must match saveOptions, or each later field is read
				// from the wrong bytes.
				GameConfig.coins = in.readInt();
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			// no options yet: the defaults stand
		}
		screen = new InputHandler();
		// The language picks an entry of ResourceTable.languages, which has two, so it must be 0
		// or 1.
		screen.open(ResourceTable.languages[GameConfig.language]);
		Display.getDisplay(this).setCurrent(screen);
		new Thread(screen).start();
		applyAudio();
	}
	
	protected void pauseApp() {
	}
	
	protected void destroyApp(boolean unconditional) {
	}
	
	public static void saveOptions() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(GameConfig.language);
			out.writeBoolean(GameConfig.musicOn);
			out.writeInt(GameConfig.coins);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("options", true);
			// Overwriting record 1 once it exists keeps a single record in the store, which is
			// where startApp looks; the first save adds it.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			// the options stay as they were
		}
	}
	
	public static GameEngine applyAudio() {
		if (!GameConfig.musicOn) {
			stopMusic();
		} else if (music == null) {
			try {
				music = Manager.createPlayer(GameEngine.class.getResourceAsStream("/music.mid"), "audio/midi");
				// A loop count of -1 repeats the tune until the player is closed.
				music.setLoopCount(-1);
				music.start();
			} catch (Exception ex) {
				// no sound device
				stopMusic();
			}
		}
		// This is the running MIDlet, which is null until startApp has run.
		return engine;
	}
	
	private static void stopMusic() {
		if (music != null) {
			music.close();
			music = null;
		}
	}
	
	/**
	 * A null next returns to the game screen, and the world then moves to the given state.
	 */
	public void changeScreen(int state, Displayable next) {
		Display.getDisplay(this).setCurrent(next == null ? screen : next);
		screen.world.setState(state);
	}
	
	public static void exit() {
		stopMusic();
		screen = null;
		engine.notifyDestroyed();
	}
}
