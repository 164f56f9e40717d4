/*
 * Steps one tune through SoundManager: the queued calls take effect on update, while pauseAll acts
 * at once.
 */
package velravan;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class SoundManagerTest {
    @Test
    public void playsPausesResumesAndStopsTheTune() throws Exception {
        SoundManager.init(0);
        SoundManager.loadSound(0, "theme.mid", "audio/midi", false);
        SoundManager.queuePlay(0, 0, 0, 0);
        SoundManager.update();
        Player player = GameCanvasTest.music();
        assertEquals("audio/midi", player.getContentType());
        assertEquals(Player.STARTED, player.getState());

        SoundManager.pauseAll();
        // pauseAll needs no update, while resume and stop each wait for one.
        assertEquals(Player.PREFETCHED, player.getState());
        SoundManager.queueResumeAll();
        SoundManager.update();
        assertEquals(Player.STARTED, player.getState());

        SoundManager.queueStopAll();
        SoundManager.update();
        assertEquals(Player.CLOSED, player.getState());
    }
}
