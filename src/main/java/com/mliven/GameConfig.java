package com.mliven;

/**
 * The game's settings: mode and hints from the descriptor, the rest from the options record.
 */
public final class GameConfig {
	
	public static boolean hintsOn;
	public static int mode;
	public static int coins = 50;
	public static int language;
	public static boolean musicOn = true;
	
	public static void setCoins(int value) {
		coins = value;
		GameEngine.saveOptions();
	}
}
