/*
 * Walks the menu screens by keys: the menu over a running round and back, the data screen, saving
 * and reloading on a new start, quitting, the options, and the shop, whose purchases ask Billing.
 * open reaches each item from the game by BACK, DOWNs and CENTER.
 */
package jp.co.rennetix.archives.ssshawai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.billing.Billing;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * Billing's paid answer is static, so it is reset after each test.
     */
    @After
    public void unpaid() {
        Billing.setPaidForTest(false);
    }

    /** From the game: BACK, the cursor down to item, the push. */
    private static void open(Play p, int item) {
        p.tap(KeyEvent.KEYCODE_BACK);
        // Gives the menu a frame to open before the cursor moves.
        p.frames(1);
        for (int i = 0; i < item; i++) {
            p.tap(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        p.tap(KeyEvent.KEYCODE_DPAD_CENTER);
        p.frames(1);
    }

    @Test
    public void backOpensTheMenuOverTheRoundAndReturnsToIt() {
        Play p = new Play();
        p.r.gameInit();
        p.tap(KeyEvent.KEYCODE_MENU);
        p.frames(1);
        // MENU opens step 5 and keeps the round's step 2 in step[2] for the way back.
        assertEquals(5, p.c.step[0]);
        assertEquals(2, p.c.step[2]);
        for (int i = 0; i < 8; i++) {
            p.tap(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // Eight DOWNs stop at the last item, 4, and eight UPs at item 0.
        assertEquals(4, p.c.step[1]);
        for (int i = 0; i < 8; i++) {
            p.tap(KeyEvent.KEYCODE_DPAD_UP);
        }
        assertEquals(0, p.c.step[1]);
        p.tap(KeyEvent.KEYCODE_BACK);
        assertEquals(2, p.c.step[0]);
        assertTrue(p.c.roundFlg);
        assertTrue(!Play.errorLogged());
    }

    @Test
    public void theDataScreenShowsTheCountsAndGoesBack() {
        Play p = new Play();
        open(p, 0);
        assertEquals(7, p.c.step[0]);
        p.tap(KeyEvent.KEYCODE_BACK);
        p.frames(1);
        assertEquals(5, p.c.step[0]);
    }

    @Test
    public void aSaveSurvivesANewStart() {
        Play p = new Play();
        p.c.n_motitama = 1234;
        p.c.n_kakuhen = 3;
        p.c.gameMode = 3;
        p.c.cutOpenState = 1;
        p.c.setDataToGraph();
        open(p, 1);
        assertEquals(8, p.c.step[0]);
        // ENTER saves and leaves step 4.
        p.tap(KeyEvent.KEYCODE_ENTER);
        assertEquals(4, p.c.step[0]);
        // The activity is torn down and a new one built, which loads the save.
        p.controller.pause().stop().destroy();
        Play q = new Play();
        assertEquals(1234, q.c.n_motitama);
        assertEquals(3, q.c.n_kakuhen);
        assertEquals(3, q.c.gameMode);
        assertEquals(1, q.c.cutOpenState);
        assertEquals(1, q.c.graphNum);
        // The graph entry is 1234 less the 500 kept as n_motitama_bak.
        assertEquals(734, q.c.graph[0]);
    }

    @Test
    public void quitAsksAndYesFinishes() {
        Play p = new Play();
        open(p, 4);
        assertEquals(9, p.c.step[0]);
        // On the quit screen DOWN moves off the first choice and CENTER goes back to step 4;
        // later, CENTER on the first choice finishes the activity.
        p.tap(KeyEvent.KEYCODE_DPAD_DOWN);
        p.tap(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(4, p.c.step[0]);
        p.frames(1);
        p.tap(KeyEvent.KEYCODE_DPAD_DOWN);
        p.tap(KeyEvent.KEYCODE_DPAD_DOWN);
        p.tap(KeyEvent.KEYCODE_DPAD_DOWN);
        p.tap(KeyEvent.KEYCODE_DPAD_DOWN);
        p.tap(KeyEvent.KEYCODE_DPAD_CENTER);
        p.tap(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(p.act.isFinishing());
    }

    @Test
    public void optionsCycleTheModeAndTheCutOnlyWhenOpen() {
        Play p = new Play();
        open(p, 2);
        assertEquals(17, p.c.step[0]);
        // CENTER on the first option moves the mode from 1 to 2.
        p.tap(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, p.c.gameMode);
        p.tap(KeyEvent.KEYCODE_DPAD_DOWN);
        p.tap(KeyEvent.KEYCODE_DPAD_CENTER);
        // The cut option stays 0 until gameStatus is 1.
        assertEquals(0, p.c.atariCutFlg);
        p.c.gameStatus = 1;
        p.tap(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, p.c.atariCutFlg);
    }

    @Test
    public void theShopSellsOnlyWhenBillingSaysPaid() {
        Play p = new Play();
        open(p, 3);
        assertEquals(30, p.c.step[0]);
        // Unpaid, the purchase leaves cutOpenState at 0 and sets the failure message.
        p.tap(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0, p.c.cutOpenState);
        assertEquals("The purchase did not go through.", p.c.shopMessage);
        Billing.setPaidForTest(true);
        // Once paid, CENTER, DOWN and CENTER buy the item, setting both cutOpenState and
        // gameStatus to 1.
        p.tap(KeyEvent.KEYCODE_DPAD_CENTER);
        p.tap(KeyEvent.KEYCODE_DPAD_DOWN);
        p.tap(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, p.c.cutOpenState);
        assertEquals(1, p.c.gameStatus);
        p.tap(KeyEvent.KEYCODE_BACK);
        assertEquals(4, p.c.step[0]);
    }
}
