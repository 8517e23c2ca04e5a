/*
 * Sets ProgressData.states entries directly and checks isAvailable: after initStates, 45 is
 * available and 1 is not; state 1 makes it available, state 2 does not.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ProgressDataTest {

    @Test
    public void onlyStatesZeroAndOneAreAvailable() {
        ProgressData.initStates();
        assertTrue(ProgressData.isAvailable(45));
        assertFalse(ProgressData.isAvailable(1));
        ProgressData.states[1] = 1;
        assertTrue(ProgressData.isAvailable(1));
        ProgressData.states[1] = 2;
        assertFalse(ProgressData.isAvailable(1));
    }
}
