package app.game2;

/**
 * Rules of one game variant; create picks it by id.
 */
public abstract class GameMode {
	public abstract boolean isPermitted();

	public abstract boolean canUndo();

	public abstract int neighbourCount();

	public abstract int minGroupSize();

	public abstract int maxGroupSize();

	public abstract boolean allowsSplit();


	public static boolean rulesEnabled = true;
	public static boolean allowUndo;
	public static boolean showHints;
	public static boolean trackStats;

	/**
	 * Only ids 1 and 2 exist; any other id throws.
	 */
	public static GameMode create(int modeId) {
		switch(modeId) {
		case 1:
			return new NarrowMode();
		case 2:
			return new WideMode();
		default:
			throw new RuntimeException("Unsupported game mode");
		}
	}

	public static class NarrowMode extends GameMode {
		@Override
		public boolean isPermitted() {
			// Reads the static flags on every call, so changing them affects modes already
			// created.
			return !rulesEnabled || allowUndo;
		}

		@Override
		public boolean canUndo() {
			return true;
		}

		@Override
		public int neighbourCount() {
			return 2;
		}

		@Override
		public int minGroupSize() {
			return 1;
		}

		@Override
		public int maxGroupSize() {
			return 1;
		}

		@Override
		public boolean allowsSplit() {
			return false;
		}
	}

	public static class WideMode extends GameMode {
		@Override
		public boolean isPermitted() {
			return !rulesEnabled || allowUndo;
		}

		@Override
		public boolean canUndo() {
			return true;
		}

		@Override
		public int neighbourCount() {
			return 3;
		}

		@Override
		public int minGroupSize() {
			return 2;
		}

		@Override
		public int maxGroupSize() {
			return 2;
		}

		@Override
		public boolean allowsSplit() {
			return true;
		}
	}
}
