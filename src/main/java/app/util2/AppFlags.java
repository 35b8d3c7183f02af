package app.util2;

/**
 * Process-wide flags.
 */
public class AppFlags {
    /** True while RunningActivity owns playback; the notification's actions then go to it. */
    public static boolean running;
}
