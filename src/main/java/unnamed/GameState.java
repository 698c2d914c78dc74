package unnamed;

public final class GameState implements Resettable {
	public boolean active, paused, locked,
		visible;
	public byte cursor;
	public int lastKey;

	public byte mode;
	public int target, pendingAction, lastTarget;
	public byte phase;

	public int[] counts = new int[5];
	public String[] names = new String[5];
	public byte[][] grid = new byte[5][6];
	public byte[] levels = new byte[5];

	public byte stage;
	public PlayerProfile[] slots = new PlayerProfile[6];
	public byte direction;
	public int timeLeft;
	public int startTick;

	public byte[] rowOrder;
	public boolean[][] marks;
	public boolean[][] hits;
	public byte focus;
	public byte[] order;

	public boolean ready;

	/**
	 * The arrays must exist before reset(), which writes into them and calls reset() on every
	 * slot.
	 */
	public GameState() {
		for (byte i = 0; i < 6; i++) {
			slots[i] = new PlayerProfile();
		}

		for (byte i = 0; i < 5; i++) {
			names[i] = "";
		}
		rowOrder = new byte[5];
		for (byte i = 0; i < 5; i++) {
			rowOrder[i] = -1;
		}

		// marks is indexed by slot (6) and then row (5), the transpose of grid.
		marks = new boolean[6][5];
		hits = new boolean[6][2];
		order = new byte[6];

		reset();
	}

	public final void reset() {
		active = false;
		paused = false;
		locked = false;
		visible = false;
		cursor = 0;
		lastKey = -1;
		mode = -1;
		target = -1;
		pendingAction = -1;
		lastTarget = -1;
		phase = 0;
		stage = 0;
		direction = -1;
		timeLeft = -1;
		startTick = -1;
		focus = -1;
		ready = false;

		// -1 marks an unset index or key throughout. order goes back to the identity 0..5, and
		// rowOrder entries to -1 meaning empty.
		for (byte i = 0; i < 5; i++) {
			counts[i] = 0;
			names[i] = "";
			for (byte j = 0; j < 6; j++) {
				grid[i][j] = 0;
			}
			levels[i] = 0;
		}
		for (byte i = 0; i < 6; i++) {
			slots[i].reset();
			for (byte j = 0; j < 5; j++) {
				marks[i][j] = false;
			}
			hits[i][0] = false;
			hits[i][1] = false;
			order[i] = i;
		}
		for (byte i = 0; i < 5; i++) {
			rowOrder[i] = -1;
		}
	}

}
