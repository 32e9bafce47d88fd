/*
 * Routes key presses and releases to the game world and keeps the timing flags that connect
 * separate key events. processKey maps a key code to itself (codes -6 and -7, star, pound, and
 * number keys 2, 4 to 9) or to the canvas game action, then dispatches on world.state. In play
 * states, presses go to handleAction, which picks the current player's next state from its facing,
 * remaining moves and the held-key flags, and releases clear those flags. update must run once per
 * tick: it expires the hold window and fires the pending wait before ticking the world.
 * applySetting writes option-menu values back to GameConfig.
 */
package unnamed;

import com.mliven.GameConfig;
import com.mliven.GameEngine;
import com.mliven.GameWorld;
import com.mliven.Player;
import com.mliven.ResourceTable;
import javax.microedition.lcdui.Graphics;

public final class InputHandler extends BaseScreen {
	
	public GameWorld world;
    /**
     * Set by a DOWN press while keyHeld is set, and cleared by update once more than six ticks of
     * world.time have passed since holdStart; within that window a press toward the wait direction
     * sets player state 9 instead of starting a wait.
     */
    private boolean holdPending;
    private long holdStart;
    /**
     * True from a star or pound press until its release; it turns FIRE into state 6, LEFT/RIGHT
     * into state 8 and DOWN into opening the hold window.
     */
    private boolean keyHeld;
    /**
     * True from a FIRE, 5, 7 or 9 press until its release, so a later star or pound press can also
     * trigger state 6.
     */
    private boolean fireHeld;
    /**
     * Set on a LEFT/RIGHT press with moves left while the player is in state 0; update turns it
     * into player state 7 after six ticks, and a release of that key clears it.
     */
    private boolean waitingAction;
    private long waitStart;
	
	public InputHandler() {
		this.world = new GameWorld();
	}
	
	/**
	 * Clears only the key-hold flags; holdPending is left to expire through update.
	 */
	public final void resetFlags() {
		keyHeld = false;
		fireHeld = false;
		waitingAction = false;
	}
	
	public final void processKey(int keyCode, boolean pressed) {
		// This block runs on both presses and releases, and only in world state 0 when neither
		// player is in state 13 or 16 or locked. Key 1 saves the current player's moves into
		// prevMoves and sets moves to 1, and key 3 does the same for the other player. The key
		// still goes through the dispatch below.
		if (GameConfig.hintsOn) {
			if (world.state == 0) {
				if (world.currentPlayer().state != 13 && world.currentPlayer().state != 16) {
					if (!world.currentPlayer().locked) {
						if (world.otherPlayer().state != 13 && world.otherPlayer().state != 16) {
							if (!world.otherPlayer().locked) {
								if (keyCode == KEY_NUM1) {
									world.currentPlayer().prevMoves = world.currentPlayer().moves;
									world.currentPlayer().moves = 1;
								} else if (keyCode == KEY_NUM3) {
									world.otherPlayer().prevMoves = world.otherPlayer().moves;
									world.otherPlayer().moves = 1;
								}
							}
						}
					}
				}
			}
		}
		
		// soft keys and number keys are handled by key code, everything else by game action
		int gameAction = 0;
		try {
			// Keys 1 and 3 are not in this list, so they are translated by getGameAction. Because
			// game action constants and KEY_NUM codes share the switches below, each case compares
			// against whichever value this step produces. If the lookup throws, the whole event is
			// dropped.
			if (keyCode != -6 && keyCode != -7 && keyCode != KEY_STAR && keyCode != KEY_POUND
			&& keyCode != KEY_NUM7 && keyCode != KEY_NUM9 && keyCode != KEY_NUM4 && keyCode != KEY_NUM6
			&& keyCode != KEY_NUM5 && keyCode != KEY_NUM2 && keyCode != KEY_NUM8) {
				gameAction = CanvasAccess.canvas().getGameAction(keyCode);
			} else {
				gameAction = keyCode;
			}
		} catch (Exception ex) {
			return;
		}
		
		// Presses dispatch on world.state. States with no case here ignore the press.
		if (pressed) {
			switch (world.state) {
			case 0:
				handleAction(gameAction);
				return;
			case 1:
				if (gameAction == -7) {
					world.setState(8);
					return;
				}
				return;
			case 3:
				if (gameAction == FIRE || gameAction == -6) {
					// The first confirm only moves the current player's bonus into world.pending.
					// A later confirm with no bonus left advances in mode 0 or changes to screen 5
					// in mode 1.
					if (world.currentPlayer().bonus > 0) {
						world.pending += world.currentPlayer().bonus;
						world.currentPlayer().bonus = 0;
						return;
					}
					switch (GameConfig.mode) {
	                case 0:
	                    world.advance();
	                    return;
	                case 1:
	                    GameEngine.applyAudio().changeScreen(5, null);
	                    return;
	                default:
	                	return;
	                }
				}
				return;
			case 4:
				switch (gameAction) {
                case -6:
                case FIRE:
                    GameWorld.endGame();
                    return;
                }
				return;
			case 5:
				switch (gameAction) {
				case -6:
				case FIRE:
					world.setState(6);
					return;
				case -7:
					world.setState(15);
					return;
				}
				return;
			case 6:
				switch (gameAction) {
                case -6:
                case FIRE: {
                    // Pending is paid from coins. With pending 30 and coins 10, pending becomes 20
                    // and coins 0. With pending 5 and coins 10, coins becomes 5 and pending 0.
                    // When nothing is pending and coins remain, spend is called. When coins are
                    // zero or below, they are set to 0 and the state moves to 15.
                    if (world.pending <= 0 || GameConfig.coins <= 0) {
                        if (GameConfig.coins > 0) {
                            world.spend();
                            return;
                        }
                        GameConfig.setCoins(0);
                        world.setState(15);
                        return;
                    }
                    else {
                        if (world.pending > GameConfig.coins) {
                            world.pending -= GameConfig.coins;
                            GameConfig.coins = 0;
                            return;
                        }
                        GameConfig.coins -= world.pending;
                        world.pending = 0;
                        return;
                    }
                }
                }
                break;
			case 7:
				switch (gameAction) {
				case -6:
				case FIRE:
					world.finish();
					return;
				}
				return;
			case 8:
	            // While not paused, the cursor handles input. While paused, only -7 (unpause) and
	            // up/down on world.menu are handled.
	            if (!world.paused) {
	                switch (gameAction) {
	                case -7:
	                	if (world.confirming) {
	                		world.confirming = false;
	                	} else {
		                    // Back with a count of 0 re-enters state 8. Otherwise the cursor jumps
		                    // to the Stages item.
		                    if (world.cursor.count() == 0) {
		                        world.setState(8);
		                    } else {
		                       	world.cursor.select(GameWorld.ITEM_STAGES);
		                    }
	                	}
	                    return;
	
	                case -6:
	                case FIRE:
	                case KEY_NUM5:
	                    // With cursor count 0, index 0 re-enters state 8, and indices 1 and 2
	                    // activate the item and apply its value at once. The quit, give-up and
	                    // restart items are two-step: the first confirm shows a dialog and sets
	                    // confirming. The second clears confirming and acts only if the dialog is
	                    // still open. A break out of this switch falls through to cursor.confirm()
	                    // below.
	                    if (world.cursor.count() == 0) {
	                        switch (world.cursor.index()) {
	                        case 0:
	                            world.setState(8);
	                            return;
	                            
	                        case 1:
	                        case 2:
	                            world.cursor.activate();
	                            applySetting(world.cursor.index(), world.cursor.itemAt(world.cursor.index()).value());
	                            return;
	
	                        case 3:
	                            world.openMenu(world.menu, Texts.get(22), Texts.get(45));
	                            break;
	
	                        default:
	                            if (world.cursor.index() == GameWorld.ITEM_QUIT) {
	                                if (world.confirming) {
	                                    world.confirming = false;
	                                    if (world.dialog.isOpen()) {
	                                        // Only modes 0 and 1 reset the world before the game
	                                        // ends; they also get a different confirmation text at
	                                        // the first step.
	                                        if (GameConfig.mode == 0 || GameConfig.mode == 1) {
	                                            world.reset();
	                                        }
	                                        GameWorld.endGame();
	                                    }
	                                    return;
	                                }
	                                if (GameConfig.mode == 0 || GameConfig.mode == 1) {
	                                	world.dialog.show(Texts.get(49), true);
	                                } else {
	                                	world.dialog.show(Texts.get(48), true);
	                                }
	                                world.confirming = true;
	                                return;
	                            }
	                            else if (world.cursor.index() == GameWorld.ITEM_GIVE_UP) {
	                                if (world.confirming) {
	                                    world.confirming = false;
	                                    if (world.dialog.isOpen()) {
	                                        world.leave();
	                                        return;
	                                    } else {
	                                    	world.cursor.select(0);
	                                    }
	                                    break;
	                                }
	                                world.dialog.show(Texts.get(180), true);
	                                world.confirming = true;
	                                break;
	                            }
	                            else if (world.cursor.index() == GameWorld.ITEM_RESTART) {
	                                if (world.confirming) {
	                                    world.confirming = false;
	                                    if (world.dialog.isOpen()) {
	                                        world.quit();
	                                        return;
	                                    } else {
	                                    	world.cursor.select(0);
	                                    }
	                                    break;
	                                }
	                                world.dialog.show(Texts.get(179), true);
	                                world.confirming = true;
	                                break;
	                            }
	                            else {
	                                break;
	                            }
	                        }
	
	                    } else if (world.cursor.count() == 1) {
	                    	// The same two-step confirmation applies here. pendingIndex is set to
	                    	// the cursor index plus one before quit, and the cursor then returns
	                    	// to item 0. If the dialog was closed, confirming is cleared and
	                    	// control reaches cursor.confirm().
	                    	if (world.confirming) {
	                            world.confirming = false;
	                            if (world.dialog.isOpen()) {
	                            	world.pendingIndex = world.cursor.index() + 1;
	                                world.quit();
	                                world.cursor.select(0);
	                                return;
	                            }
	                        } else {
	                            world.dialog.show(Texts.get(181), true);
	                            world.confirming = true;
	                        }
	                    }
	
	                    world.cursor.confirm();
	                    return;
	
	                case DOWN:
	                case KEY_NUM8:
	                    // While a confirmation is showing, up/down close the dialog and leave
	                    // confirming set, so the next confirm takes the path where the dialog is
	                    // closed and does not act.
	                    if (world.confirming) {
	                        world.dialog.close();
	                        return;
	                    }
	
	                    world.cursor.up();
	                    return;
	
	                case UP:
	                case KEY_NUM2:
	                    if (world.confirming) {
	                    	world.dialog.close();
	                        return;
	                    }
	
	                    world.cursor.down();
	                    return;
	
	                case LEFT:
	                case RIGHT:
	                case KEY_NUM6:
	                case KEY_NUM4:
	                    // Left/right step only items 1 and 2 at cursor count 0, and re-apply the
	                    // new value immediately.
	                    if (world.cursor.count() == 0) {
	                        switch (world.cursor.index()) {
	                        case 1:
	                        case 2:
	                            world.cursor.step();
	                            applySetting(world.cursor.index(), world.cursor.itemAt(world.cursor.index()).value());
	                            break;
	                        }
	                    }
	                    return;
	                }
	            } else {
	                switch (gameAction) {
	                case -7:
	                    world.paused = false;
	                    return;
	
	                case DOWN:
	                case KEY_NUM8:
	                    world.menu.up();
	                    return;
	
	                case UP:
	                case KEY_NUM2:
	                    world.menu.down();
	                    return;
	                }
	            }
	            return;
			case 9:
			case 10:
			case 11:
				// While confirming, only a confirm is handled. If the other player has more than
				// 20 moves, it clears confirming and sets state 11; otherwise it calls quit.
				// Without a confirmation, play input goes to handleAction.
				if (world.confirming) {
					if (gameAction == FIRE || gameAction == -6) {
						if (world.otherPlayer().moves > 20) {
							world.confirming = false;
							world.setState(11);
							return;
						}
						world.quit();
						return;
					}
					return;
				}
				handleAction(gameAction);
				return;
			case 12:
				switch (gameAction) {
                case -6:
                case FIRE: {
                    // The round finishes when there is no history, or when the last history entry
                    // matches expected at offset plus the history length minus one. For example,
                    // offset 2 with 3 entries compares history[2] with expected[4]. On a mismatch,
                    // 10000 is added to score.
                    if (world.history == null || world.history[world.history.length - 1].equals(world.expected[world.offset + world.history.length - 1])) {
                        world.finishRound();
                        return;
                    }
                    world.score += 10000;
                    return;
                }
                case -7:
                    world.setState(8);
                    return;
                }
				return;
			case 13:
				switch (gameAction) {
				case DOWN:
					world.dialog.close();
					return;
				case -6:
				case FIRE:
					// Confirm calls quit while the dialog is open and leave once it has been
					// closed by UP or DOWN.
					if (world.dialog.isOpen()) {
						world.quit();
					} else {
						world.leave();
						return;
					}
					return;
				case UP:
					world.dialog.close();
					return;
				}
				return;
			case 14:
				if (gameAction == -7) {
					world.setState(8);
					return;
				}
				return;
			}
		} else {
			// Releases are handled only in states 0 and 11.
			switch (world.state) {
			case 0:
			case 11:
				// Releasing a fire key clears fireHeld. The player passes only while in state 6,
				// and then only in phase 0, or in phase 1 at stage 4.
				if (gameAction == FIRE || gameAction == KEY_NUM5 || gameAction == KEY_NUM7 || gameAction == KEY_NUM9) {
					fireHeld = false;
					int canPass = 0;
					Player current = world.currentPlayer();
					if (current.state == 6) {
						if (current.phase == 0) {
							canPass = 1;
						}
						if (current.phase == 1 && current.stage == 4) {
							canPass = 1;
						}
					}
					if (canPass != 0) {
						current.pass();
					}
					return;
				}
				// Same pass rule as the fire release, but this clears keyHeld.
				if (gameAction == KEY_STAR || gameAction == KEY_POUND) {
					keyHeld = false;
					int canPass = 0;
					Player current = world.currentPlayer();
					if (current.state == 6) {
						if (current.phase == 0) {
							canPass = 1;
						}
						if (current.phase == 1 && current.stage == 4) {
							canPass = 1;
						}
					}
					if (canPass != 0) {
						current.pass();
					}
					return;
				}
				// Releasing LEFT acts only when facing right, and RIGHT only when facing left,
				// mirroring the press handling. A release cancels the wait started on press, and a
				// release in state 7 returns the player to state 0.
				if (gameAction == LEFT || gameAction == KEY_NUM4) {
					Player current = world.currentPlayer();
					if (current.facingRight) {
						waitingAction = false;
						if (current.state == 7) {
							current.setState(0);
							return;
						}
						if (current.canRoll() && current.hasMoves()) {
							current.setState(2);
							return;
						}
					}
					return;
				}
				// Mirror of LEFT: acts only when not facing right.
				if (gameAction == RIGHT || gameAction == KEY_NUM6) {
					Player current = world.currentPlayer();
					if (current.facingRight) {
						return;
					}
					
					waitingAction = false;
					if (current.state == 7) {
						current.setState(0);
						return;
					}
					if (current.canRoll() && current.hasMoves()) {
						current.setState(2);
						return;
					}
				}
				return;
			}
		}
	}
	
	/**
	 * Public entry point that forwards unchanged to processKey.
	 */
	public final void handleKey(int keyCode, boolean pressed) {
		this.processKey(keyCode, pressed);
	}
	
	/**
	 * Receives either a game action or a raw key code. LEFT and RIGHT are mirror images, with the
	 * facingRight test inverted between them.
	 */
	private void handleAction(int keyCode) {
		// Each branch ends in a return, so one call changes the player's state at most once.
		Player current = world.currentPlayer();
		switch (keyCode) {
		case -7:
			world.setState(8);
			return;
		case LEFT:
		case KEY_NUM4:
			// With no moves left, LEFT while facing right tries a step (state 1), and while facing
			// left it rewinds.
			if (!current.hasMoves()) {
				if (current.facingRight) {
					if (current.canStep()) {
						current.setState(1);
						return;
					}
					return;
				} else {
					current.rewind();
				}
				return;
			}
			// With moves left and facing right, a press inside the hold window gives state 9 if
			// the player is not blocked. Otherwise, from state 0 it starts the six-tick wait that
			// update turns into state 7.
			if (current.facingRight) {
				if (holdPending && !current.isBlocked() && current.hasMoves()) {
					current.setState(9);
					return;
				}
				if (current.state == 0 && !waitingAction) {
					waitingAction = true;
					waitStart = world.time;
				}
				return;
			} else {
				// Checked in this order: exactly one knocked-out player gives state 4; keyHeld
				// gives state 8, and only if the player is not blocked; otherwise a step gives
				// state 1 if allowed.
				if (world.countKnockedOut() == 1) {
					current.setState(4);
					return;
				} else if (keyHeld) {
					if (!current.isBlocked() && current.hasMoves()) {
						current.setState(8);
					}
					return;
				}
				if (current.canStep()) {
					current.setState(1);
					return;
				}
				return;
			}
			
		case UP:
		case KEY_NUM2:
			current.setState(3);
			return;
		case RIGHT:
		case KEY_NUM6:
			if (!current.hasMoves()) {
				if (current.facingRight) {
					current.rewind();
					return;
				}
				if (current.canStep()) {
					current.setState(1);
					return;
				}
				return;
			} else {
				if (current.facingRight) {
					if (world.countKnockedOut() == 1) {
						current.setState(4);
						return;
					} else if (keyHeld) {
						if (!current.isBlocked() && current.hasMoves()) {
							current.setState(8);
						}
						return;
					}
					if (current.canStep()) {
						current.setState(1);
						return;
					}
					return;
				} else {
					if (holdPending && !current.isBlocked() && current.hasMoves()) {
						current.setState(9);
						return;
					}
					if (current.state == 0 && !waitingAction) {
						waitingAction = true;
						waitStart = world.time;
					}
					return;
				}
			}
		case DOWN:
		case KEY_NUM8:
			// With keyHeld, DOWN opens the six-tick hold window. Otherwise it gives state 14 only
			// when moves remain and the player is blocked.
			if (keyHeld) {
				holdPending = true;
				holdStart = world.time;
			} else if (current.hasMoves() && current.isBlocked()) {
				current.setState(14);
			}
			return;
		case FIRE:
		case KEY_NUM5:
		case KEY_NUM7:
		case KEY_NUM9:
			// The tip is shown once for a locked player. With keyHeld the player goes straight to
			// state 6. Otherwise state 0 becomes 5, and states 5 and 10 only set a chain flag;
			// other states are unchanged, but fireHeld is still set.
			if (current.locked && !world.tipShown) {
				world.showTip();
			}	
			fireHeld = true;
			if (keyHeld) {
				current.setState(6);
			} else {
				switch (current.state) {
				case 0:
					current.setState(5);
					break;
				case 5:
					current.chainToSecond = true;
					break;
				case 10:
					current.chainToFirst = true;
					break;
				}
			}
			return;
		case KEY_STAR:
		case KEY_POUND:
			// Press order does not matter: whichever of fire or star/pound arrives second while
			// the other is held sets state 6.
			keyHeld = true;
			if (fireHeld) {
				current.setState(6);
			}
			return;
		}
	}

	public final void update() {
		// pending hold/wait actions expire after 6 ticks
		if (holdPending && holdStart + 6L < world.time) {
			holdPending = false;
		}
		// waitingAction is not cleared here, so state 7 is set again on every later tick until a
		// release or resetFlags clears it.
		if (waitingAction && waitStart + 6L < world.time) {
			world.currentPlayer().setState(7);
		}
		world.tick();
	}
	
	/**
	 * Setting 0 is ignored. For setting 1, a value past the language table is replaced by 0;
	 * language 0 resets the screen, and value 1 opens screen 16. For example, with 3 languages,
	 * value 5 becomes 0 and resets the screen. For setting 2, music is on when the value is 0, and
	 * audio is applied and options saved only when turning it on.
	 */
	private static void applySetting(int setting, int value) {
        switch (setting) {
        case 0: {
            break;
        }
        case 1: {
            GameConfig.language = value;
            if (value >= ResourceTable.languages.length) {
                GameConfig.language = 0;
            }
            if (GameConfig.language == 0) {
                GameEngine.screen.reset();
                break;
            }
            if (value == 1) {
                GameEngine.screen.open(16);
                break;
            }
            break;
        }
        case 2: {
            GameConfig.musicOn = (value == 0);
            if (GameConfig.musicOn) {
                GameEngine.applyAudio();
                GameEngine.saveOptions();
            }
            break;
        }
        }
    }
	
	/**
	 * Drawing is left entirely to the world.
	 */
	public final void render(Graphics g) {
		world.draw(g);
	}
}
