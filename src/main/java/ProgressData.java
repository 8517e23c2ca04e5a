/**
 * Holds static progress tables: 100 states and two 70-row boolean grids. Each reset or init method
 * allocates a fresh table, so it must run before that table is read.
 */
public final class ProgressData {
	static boolean inventoryEmpty = false;
	static int[] states = null;
	static boolean[][] mechanismOpened = null;
	static boolean[][] triggerFired = null;

	static void resetMechanismOpened() {
		mechanismOpened = new boolean[70][3];

		for (int i = 0; i < mechanismOpened.length; i++) {
			for (int j = 0; j < mechanismOpened[i].length; j++) {
				mechanismOpened[i][j] = false;
			}
		}

	}

	static void resetTriggerFired() {
		triggerFired = new boolean[70][2];

		for (int i = 0; i < triggerFired.length; i++) {
			for (int j = 0; j < triggerFired[i].length; j++) {
				triggerFired[i][j] = false;
			}
		}

	}

	static void initStates() {
		states = new int[100];
		for (int i = 0; i < states.length; i++) {
			states[i] = -1;
		}

		states[45] = 0;
		states[54] = 0;
		states[52] = 0;
	}

	/**
	 * Only states 0 and 1 count as available; -1, the default, does not.
	 */
	static boolean isAvailable(int id) {
		return states[id] < 0 || states[id] >= 2 ? false : true;
	}
}
