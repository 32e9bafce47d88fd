package com.mliven;

/**
 * A fighter: its action (state) with the action's phase and stage (ticks in it), its moves and its
 * place in the arena. facingRight marks the current player, on the left. chainToSecond
 * queues attack 10 after attack 5, chainToFirst attack 5 after 10.
 */
public final class Player {
	
	// ticks each action lasts, by state; 0: no length
	private static final int[] LENGTH = {0, 6, 4, 8, 8, 6, 12, 0, 6, 9, 6, 0, 0, 0, 8, 0, 8};
	// moves an attack takes from the rival when it ends, by state; the special (6) takes 10 a phase
	private static final int[] DAMAGE = {0, 0, 0, 0, 0, 10, 0, 0, 15, 20, 10, 0, 0, 0, 0, 0, 0};
	
	public int state, phase, stage, moves = 100, prevMoves = 100, bonus, x;
	public boolean locked, facingRight, chainToSecond, chainToFirst;
	
	Player(int x, boolean facingRight) {
		this.x = x;
		this.facingRight = facingRight;
	}
	
	public void setState(int s) {
		state = s;
		phase = stage = 0;
		chainToSecond = chainToFirst = false;
		locked = s == 16 || s == 13;
	}
	
	public void pass() {
		phase++;
		stage = 0;
	}
	
	public boolean hasMoves() {
		return moves > 0;
	}
	
	public boolean canStep() {
		return !locked && (state == 0 || state == 2);
	}
	
	public boolean canRoll() {
		return state == 1;
	}
	
	public boolean isBlocked() {
		return state == 7 || state == 14;
	}
	
	public void rewind() {
		x = Math.max(0, Math.min(100, x + (facingRight ? -5 : 5)));
	}
	
	void tick(Player rival) {
		stage++;
		int toward = facingRight ? 1 : -1;
		if (state == 1 || state == 8) {
			x += toward * (state == 1 ? 1 : 3);
			if ((rival.x - x) * toward < 10) {
				x = rival.x - toward * 10;
			}
		}
		int length = state == 6 && phase == 0 ? 0 : LENGTH[state];
		if (length == 0 || stage < length) {
			return;
		}
		int damage = state == 6 ? 10 * phase : DAMAGE[state];
		if (damage > 0 && Math.abs(rival.x - x) <= 15 && !rival.isBlocked() && rival.hasMoves()) {
			rival.prevMoves = rival.moves;
			rival.moves = Math.max(0, rival.moves - damage);
			rival.setState(rival.moves == 0 ? 13 : 16);
		}
		if (state == 5 && chainToSecond) {
			setState(10);
		} else if (state == 10 && chainToFirst) {
			setState(5);
		} else {
			setState(0);
		}
	}
}
