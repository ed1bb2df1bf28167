package app.receiver;

public class Prefs {
	public int progress;
	public boolean touching;
	public boolean active;
	public boolean shown;
	
	/**
	 * touching and shown keep the Java default of false.
	 */
	public Prefs() {
		progress = 0;
		active = false;
	}
}
