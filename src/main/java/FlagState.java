/**
 * Single global boolean; resetFlag clears it to false.
 */
public final class FlagState {
	static boolean flag = false;

	public static void resetFlag() {
		flag = false;
	}
}
