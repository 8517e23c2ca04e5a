/*
 * Plays the splash to the title; answering the music question with no leaves musicOn false.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashAsksForMusicThenShowsTheTitleMenu() {
        Play.toTitle();
        assertFalse(Game.musicOn);
        assertEquals(3, Play.num("screenState"));
        assertEquals(1, Play.num("gameState"));
    }
}
