/*
 * Describes the rules of a game mode through abstract queries, and create maps a numeric id to one
 * of two concrete modes. Both modes read the shared static flags, so changing randomColors or
 * firstLevel affects every instance at once.
 */
package app.game2;

public abstract class GameMode {
	public abstract boolean usesSeededColors();

	public abstract boolean allowsNuke();

	public abstract int extraMoves();

	public abstract int modeId();

	public abstract int shovelType();

	public abstract boolean hasMoveLimit();


	public static boolean randomColors = true;
	public static boolean firstLevel;
	public static boolean colorMustExist;
	public static boolean allowBubbleSwitch;

	/**
	 * Ids other than 1 and 2 throw. The modeId of each returned mode gives back the same id.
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
		public boolean usesSeededColors() {
			// Seeded colours are used unless random colours are on and this is not the first
			// level.
			return !randomColors || firstLevel;
		}

		@Override
		public boolean allowsNuke() {
			return true;
		}

		@Override
		public int extraMoves() {
			return 2;
		}

		@Override
		public int modeId() {
			return 1;
		}

		@Override
		public int shovelType() {
			return 1;
		}

		@Override
		public boolean hasMoveLimit() {
			return false;
		}
	}

	public static class WideMode extends GameMode {
		@Override
		public boolean usesSeededColors() {
			return !randomColors || firstLevel;
		}

		@Override
		public boolean allowsNuke() {
			return true;
		}

		@Override
		public int extraMoves() {
			return 3;
		}

		@Override
		public int modeId() {
			return 2;
		}

		@Override
		public int shovelType() {
			return 2;
		}

		@Override
		public boolean hasMoveLimit() {
			return true;
		}
	}
}
