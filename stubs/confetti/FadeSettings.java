// Stand-in for the confetti particle library (its fade settings): whether particles fade out, and over how
// many milliseconds before their end.
package confetti;

public class FadeSettings {
    public boolean fadeOut;
    public long durationMillis;
}
