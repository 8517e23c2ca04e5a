/**
 * Holds one shared flag, which resetFlag clears to false.
 */
public final class FlagState {
	static boolean battleHelpShown = false;

	public static void resetFlag() {
		battleHelpShown = false;
	}
}
