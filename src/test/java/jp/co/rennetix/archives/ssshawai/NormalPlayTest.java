/*
 * Plays the normal game through its frame loop and direct calls: handle power from keys and touch,
 * launching, the pockets, gate and tulip, the windmill, the lottery with raised odds and timed
 * spins, the cut's pay, lending after game over and the balance graph. launch and shoot fix the
 * random source so a ball follows a chosen path.
 */
package jp.co.rennetix.archives.ssshawai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NormalPlayTest {
    @Test
    public void handleKeysSetThePowerAndSpaceLaunchesBallsAtOneBallEach() {
        Play p = new Play();
        p.key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        p.frames(10);
        p.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        // Ten frames of held RIGHT leave the power at 40.
        assertEquals(40, p.c.shotpower);
        assertTrue(p.c.handle_viewcnt > 0);
        // handlePower clamps: 1000 gives 248 and -1000 gives 0.
        p.c.handlePower(1000);
        assertEquals(248, p.c.shotpower);
        p.c.handlePower(-1000);
        assertEquals(0, p.c.shotpower);
        // SPACE turns launching on; six frames later one ball has left, taking the count from 500
        // to 499.
        p.tap(KeyEvent.KEYCODE_SPACE);
        assertEquals(1, p.c.shotallow);
        p.frames(6);
        assertEquals(499, p.c.n_motitama);
        assertTrue(p.c.ball_count[0] >= 0 && p.c.ball_idx[0] <= 1);
        // A second SPACE turns it off again, so twelve more frames launch nothing.
        p.tap(KeyEvent.KEYCODE_SPACE);
        p.frames(12);
        assertEquals(499, p.c.n_motitama);
    }

    @Test
    public void aTouchHeldOnTheHandleSetsThePower() {
        Play p = new Play();
        long t = SystemClock.uptimeMillis();
        MainView v = p.act.mainView;
        // The view scales the 480x480 board by its shorter side and centres it vertically; the
        // touch goes to board point (468,400), half a pixel in, which holds the handle at full
        // power.
        float s = Math.min(v.getWidth(), v.getHeight()) / 480f;
        float top = (v.getHeight() - 480 * s) / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                (381 + 87) * s + 0.5f, top + 400 * s + 0.5f, 0));
        p.frames(1);
        assertEquals(248, p.c.shotpower);
        assertTrue(p.c.handle_viewcnt > 0);
    }

    /** Launches one ball on path, without spread. */
    private static void launch(Play p, int path) {
        // A fixed draw of 1 takes the spread out of the launch.
        p.c.random = Play.fixed(1);
        // Power for the path: path 8 gives (8*248+38)/39 = 51 and path 6 gives 39.
        p.c.shotpower = (path * 248 + 38) / 39;
        p.c.shotallow = 1;
        p.frames(6);
        // Switched off after six frames so only this ball leaves.
        p.c.shotallow = 0;
        assertEquals(path, p.c.ball_idx[0]);
    }

    /** Launches one ball on path and plays until it is gone. */
    private static void shoot(Play p, int path) {
        launch(p, path);
        for (int f = 0; f < 400 && p.c.ball_count[0] >= 0; f++) {
            p.frames(1);
        }
    }

    @Test
    public void aBallThroughTheGateIntoTheStartPocketPaysAndSpinsTheReels() {
        Play p = new Play();
        shoot(p, 8);
        // The gate counts the ball, either still held in n_surhoryuu or already taken into
        // n_surstatus; the start pocket pays three for the one ball out.
        assertEquals(1, p.c.n_surhoryuu + p.c.n_surstatus);
        assertEquals(3, p.c.n_detama);
        assertEquals(500 - 1 + 3, p.c.n_motitama);
        assertTrue(p.c.lotStatus != 0 || p.c.n_horyuu == 1);
    }

    @Test
    public void aBallOnTheLeftSpinsTheWindmillThatThenStops() {
        Play p = new Play();
        launch(p, 6);
        boolean spun = false;
        for (int f = 0; f < 300; f++) {
            p.frames(1);
            // A velocity of -1 marks the windmill at rest; the angle stays within 0..255.
            spun |= p.c.fuusya_vel[0] >= 0;
            assertTrue(p.c.fuusya_ang[0] >= 0 && p.c.fuusya_ang[0] < 4 * 64);
        }
        assertTrue(spun);
        assertEquals(-1, p.c.fuusya_vel[0]);
    }

    @Test
    public void pocketsCountOncePerBallAndKeepHoldsWithinFour() {
        Play p = new Play();
        int start = 0, gate = 1, tulip = 2;
        p.c.ball_idx[0] = 10;
        p.c.ball_count[0] = 5;
        // Ball 0 is put on path 10 by hand; a second pass through the gate by the same ball is not
        // counted again.
        p.c.inYakumono(0, gate);
        p.c.inYakumono(0, gate);
        assertEquals(1, p.c.n_surhoryuu);
        assertEquals(5, p.c.ball_count[0]);               // the ball goes on through the gate
        p.c.inYakumono(0, tulip);
        assertEquals(0, p.c.n_horyuu);                    // closed tulip: nothing
        // With the tulip open, a ball at x 100 counts from the left: a hold, turipball 8, and the
        // ball stays in the pocket.
        p.c.n_cpflug = true;
        p.c.ball_x[0] = 100;
        p.c.inYakumono(0, tulip);
        assertEquals(1, p.c.n_horyuu);
        assertEquals(8, p.c.ball_turipball);              // from the left
        assertEquals(p.c.ball_len[10], p.c.ball_count[0]); // the pocket keeps the ball
        // Six more balls through the start pocket and the gate would pass four holds of each kind,
        // but both stay at 4 while every start still pays 3: 500 + 3 + 18.
        for (int i = 1; i < 7; i++) {
            p.c.ball_idx[i] = 10;
            p.c.inYakumono(i, start);
            p.c.inYakumono(i, gate);
        }
        assertEquals(4, p.c.n_horyuu);
        assertEquals(4, p.c.n_surhoryuu);
        assertEquals(500 + 3 + 6 * 3, p.c.n_motitama);
    }

    @Test
    public void aGateWinOpensTheTulip() {
        Play p = new Play();
        // The gate hold moves into n_surstatus on the next frame; a draw of 0 and an ended spin
        // time then open the tulip.
        p.c.n_surhoryuu = 1;
        p.frames(1);
        assertEquals(1, p.c.n_surstatus);
        p.c.random = Play.fixed(0);
        p.c.n_surtime = 0;
        p.frames(2);
        assertTrue(p.c.n_cpflug);
    }

    @Test
    public void aHitShowsItsSymbolThriceAndStartsTheJackpot() {
        Play p = new Play();
        // A draw of 0 hits: the reels spin for 90 frames, stop on symbol 0 three times, and 30
        // frames later the jackpot's first set starts.
        p.c.random = Play.fixed(0);
        p.c.n_horyuu = 1;
        p.frames(1);
        assertEquals(1, p.c.lotStatus);
        p.frames(90);
        assertEquals(2, p.c.lotStatus);
        assertEquals(0, p.c.reel[0] + p.c.reel[1] + p.c.reel[2]);
        assertFalse(p.c.roundFlg);
        p.frames(30);
        assertTrue(p.c.roundFlg);
        assertEquals(0, p.r.m_nowAnimeSet);
        assertEquals(0, p.c.atariPict);
        assertEquals(0, p.c.lot_saichu);
    }

    @Test
    public void kakuhenRaisesTheOddsAndJitanEndsAfterItsSpins() {
        Play p = new Play();
        int[] bound = new int[1];
        // Records the bound of each draw and always answers 1.
        p.c.random = new Random() {
            @Override
            public int nextInt(int n) {
                bound[0] = n;
                return 1;
            }
        };
        p.c.kakuJitan = 1;
        p.c.n_horyuu = 4;
        p.c.lottery();
        // Under kakuJitan 1 the draw is out of 10, not 100, and four holds shorten the spin to 30
        // frames against 90 for one.
        assertEquals(10, bound[0]);
        assertEquals(30, p.c.lotCnt);
        p.c.lotStatus = 0;
        p.c.kakuJitan = 0;
        p.c.n_horyuu = 1;
        p.c.lottery();
        assertEquals(100, bound[0]);
        assertEquals(90, p.c.lotCnt);
        p.c.kakuJitan = 2;
        // kakuJitan 2 grants 100 timed spins; the hundredth lottery clears it to 0.
        p.c.gameInitRound();
        assertEquals(100, p.c.jitanCnt);
        for (int i = 0; i < 100; i++) {
            assertEquals(2, p.c.kakuJitan);
            p.c.lotStatus = 0;
            p.c.n_horyuu = 1;
            p.c.lottery();
        }
        assertEquals(0, p.c.kakuJitan);
    }

    @Test
    public void theCutPaysTheSkippedRounds() {
        Play p = new Play();
        p.c.hosyouFlg = true;
        p.c.roundNo = 1;
        p.c.roundFlg = true;
        p.c.gameInitRound();
        // With hosyouFlg set in round 1, the 14 rounds left are paid at once, 14 x 9 balls x 14 =
        // 1764, also kept in atariinfo[0][3].
        assertEquals(500 + 14 * 9 * 14, p.c.n_motitama);
        assertEquals(14 * 9 * 14, p.c.atariinfo[0][3]);
        assertFalse(p.c.hosyouFlg);
        assertFalse(p.c.roundFlg);
    }

    @Test
    public void outOfBallsTheGameOverLends500WithAToast() {
        Play p = new Play();
        p.c.n_motitama = 0;
        p.c.shotallow = 1;
        // A launch with no balls left moves to the game-over step 3, which waits for a key.
        p.frames(6);
        assertEquals(3, p.c.step[0]);
        p.frames(5);
        assertEquals(3, p.c.step[0]);
        p.tap(KeyEvent.KEYCODE_ENTER);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, p.c.step[0]);
        assertEquals(500, p.c.n_motitama);
        assertEquals(1000, p.c.n_motitama_bak);
        assertEquals("500 balls were lent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGraphKeepsTheNewestBalances() {
        Play p = new Play();
        for (int i = 0; i < 30; i++) {
            p.c.n_motitama = 500 + i;
            p.c.setDataToGraph();
        }
        assertEquals(p.c.graph.length, p.c.graphNum);
        // The graph holds balances less 500; after 30 entries it keeps the newest, so its last is
        // 29 and its first is 30 minus its length.
        assertEquals(29, p.c.graph[p.c.graphNum - 1]);
        assertEquals(30 - p.c.graph.length, p.c.graph[0]);
        p.c.datagrafEnd();
        assertEquals(1, p.c.n_atari);
    }
}
