package app.receiver;

public class Prefs {
	public int level;
	public boolean visible;
	public boolean dirty;
	public boolean locked;
	
	/**
	 * visible and locked keep the Java default of false.
	 */
	public Prefs() {
		level = 0;
		dirty = false;
	}
}
