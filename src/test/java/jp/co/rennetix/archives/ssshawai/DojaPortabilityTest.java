/*
 * Checks the portability layer on a started program: state and pixels after the first second,
 * doubled and one-to-one image drawing, table rows, colour swaps in loaded bitmaps, the one-frame
 * key edge, and music that resumes where it paused. Each test makes a fresh Play and reads game
 * state through its c and r fields.
 */
package jp.co.rennetix.archives.ssshawai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DojaPortabilityTest {
    @Test
    public void startsOnTheBoardInTheNormalState() {
        Play p = new Play();
        // Runs a second of the main looper's queued work so the frame loop has drawn before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(p.c.commonCnt >= 25);
        assertEquals(2, p.c.step[0]);
        assertEquals(0xFFFF, p.r.m_nowAnimeSet);
        assertEquals(500, p.c.n_motitama);
        assertEquals(500, p.c.n_motitama_bak);
        assertEquals(1, p.c.gameMode);
        assertEquals(0xFF1E5A46, p.c.gBitmap.getPixel(470, 10));   // the board
        assertEquals(0xFF101830, p.c.gBitmap.getPixel(104, 164));  // the LCD window
        assertEquals(1, p.c.gCanvas.getSaveCount());  // each frame's draw restores what it saved
        // Any ERROR entry logged under the Trace tag during start-up fails here.
        assertTrue(!Play.errorLogged());
    }

    @Test
    public void drawImageExDoublesAndDrawImageSameDoesNot() {
        Play p = new Play();
        Bitmap b = Bitmap.createBitmap(new int[] {0xFFFF0000, 0xFF0000FF}, 2, 1,
                Bitmap.Config.ARGB_8888);
        // drawImageEx doubles everything: the 2x1 source placed at (10,10) covers (20,20) to
        // (23,21), red in x 20..21 and blue in x 22..23.
        p.c.drawImageEx(p.c.gCanvas, b, 10, 10, 2, 1, 0, 0, 2, 1, p.c.paint);
        assertEquals(0xFFFF0000, p.c.gBitmap.getPixel(21, 21));
        assertEquals(0xFF0000FF, p.c.gBitmap.getPixel(22, 20));
        assertEquals(0xFF0000FF, p.c.gBitmap.getPixel(23, 21));
        // drawImageSame keeps the scale, so the two pixels land at (100,100) and (101,100).
        p.c.drawImageSame(p.c.gCanvas, b, 100, 100, 0, 0, 2, 1);
        assertEquals(0xFFFF0000, p.c.gBitmap.getPixel(100, 100));
        assertEquals(0xFF0000FF, p.c.gBitmap.getPixel(101, 100));
        // fillRect doubles too, so the 1x1 rectangle at (50,50) covers (100,100) to (101,101), and
        // setColor's RGB value comes out opaque.
        p.c.setColor(p.c.gCanvas, 0x123456);
        p.c.fillRect(p.c.gCanvas, 50, 50, 1, 1);
        assertEquals(0xFF123456, p.c.gBitmap.getPixel(101, 101));
    }

    @Test
    public void tablesReadRowsOfBigEndianValues() {
        Play p = new Play();
        assertArrayEquals(new int[] {1, 0, 0, 6, 6, 0, 0}, p.c.commonloadint(141)[0]);
        assertArrayEquals(new byte[] {2, 5, 3, 5}, p.c.commonloadbyte(130)[0]);
        assertEquals(0, p.c.commonloadint(131)[0].length);
        assertEquals(0xFFFF4040, p.c.commonloadint(135)[4][1]);
    }

    @Test
    public void colourPairsAreReplacedInTheCopy() {
        Play p = new Play();
        // Colours come in from-to pairs: black becomes 0xFF000001 and 0xFFB0B0B0 becomes
        // 0xFF123456, while 0xFFE02020 is left alone.
        Bitmap b = p.c.loadBitmap("com/4.png", new int[] {0xFF000000, 0xFF000001,
                0xFFB0B0B0, 0xFF123456});
        assertEquals(0xFF123456, b.getPixel(0, 0));
        assertEquals(0xFFE02020, b.getPixel(0, 80));
        // A later load with no pairs still sees the first colour, so the swap went into a copy.
        assertEquals(0xFFB0B0B0, p.c.loadBitmap("com/4.png", null).getPixel(0, 0));
    }

    @Test
    public void aHeldKeyShowsInKeyonceOnOneFrameOnly() {
        Play p = new Play();
        p.key(KeyEvent.KEYCODE_DPAD_CENTER, true);
        p.frames(1);
        // CENTER maps to bit 0x800: keyonce carries it on the first frame the key is down, key on
        // every such frame.
        assertEquals(0x800, p.c.keyonce & 0x800);
        assertEquals(0x800, p.c.key & 0x800);
        p.frames(1);
        assertEquals(0, p.c.keyonce & 0x800);
        p.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        // After release, a new press shows in keyonce again.
        p.tap(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0x800, p.c.keyonce & 0x800);
    }

    @Test
    public void theMusicRestartsAtTheKeptPositionAfterAResume() {
        Play p = new Play();
        p.frames(1);
        p.c.nextSound = 3;
        p.c.soundChangeFlg = true;
        // With nextSound and soundChangeFlg set, controlSound starts cue 3.
        p.r.controlSound();
        assertTrue(p.c.bgm.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Pausing keeps the playback position in bgmplaypos and drops the player.
        p.controller.pause();
        assertTrue(p.ind.bgmplaypos >= 600);
        assertEquals(null, p.c.bgm);
        p.controller.resume();
        p.r.controlSound();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.c.bgm.isPlaying());
        assertTrue(p.c.bgm.getCurrentPosition() >= p.ind.bgmplaypos);
        assertEquals(3, p.c.bgmNo);
    }
}
