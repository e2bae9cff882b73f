/*
 * Plays jackpots to their end and checks the order of animation sets, the cue each set starts, the
 * pay and the state left behind, plus the animation-table loaders, the chance draw and cue
 * remapping. The jackpot helper acts as a player would, pushing CENTER at two fixed points.
 */
package jp.co.rennetix.archives.ssshawai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundTest {
    /** Each cue as it starts to play, with the set it plays in. */
    private final StringBuilder cues = new StringBuilder();

    /** Starts a jackpot as the main lottery does and plays it to its end; the set order. */
    private String jackpot(Play p, int pict, int lotRound, int saichu, int mode,
            boolean quickRounds) {
        p.c.atariPict = pict;
        p.c.gameMode = mode;
        // With saichu 2 every draw is fixed at 50, so the run always takes the same branch.
        p.c.random = saichu == 2 ? Play.fixed(50) : p.c.random;
        p.c.lot_saichu = saichu;
        p.c.lot_round = lotRound;
        p.r.gameInit();
        int last = p.r.m_nowAnimeSet;
        StringBuilder sets = new StringBuilder().append(last).append(' ');
        // 20000 frames bound the run; it stops as soon as roundFlg drops.
        for (int f = 0; f < 20000 && p.c.roundFlg; f++) {
            DojaRound r = p.r;
            // Pushes CENTER (0x800) where set 12 reaches an entry marked 0x100 and where set 15
            // reaches count 100.
            boolean marker = r.m_nowAnimeSet == 12
                    && r.ANIME[r.m_animeStatus[12]][r.m_animeMotion[12]][0] == 0x100;
            if (marker || r.m_nowAnimeSet == 15 && r.m_animeEndCount == 100) {
                p.c.keypush |= 0x800;
            }
            // quickRounds jumps the round counter to 9 once a set up to 7 has run two counts.
            if (quickRounds && r.m_nowAnimeSet <= 7 && r.m_animeEndCount >= 2) {
                p.c.roundCnt = 9;
            }
            int heard = p.c.nowSound;
            p.frames(1);
            // A cue is logged as set:cue whenever nowSound changes during a frame.
            if (p.c.nowSound != heard) {
                cues.append(r.m_nowAnimeSet).append(':').append(p.c.nowSound).append(' ');
            }
            // By count 82 of set 19 the kakuhen must already be counted.
            if (r.m_nowAnimeSet == 19 && r.m_animeEndCount == 82) {
                assertEquals(1, p.c.n_kakuhen);
            }
            if (r.m_nowAnimeSet != last) {
                last = r.m_nowAnimeSet;
                sets.append(last).append(' ');
            }
        }
        assertFalse(p.c.roundFlg);
        assertFalse(Play.errorLogged());
        return sets.toString().trim();
    }

    @Test
    public void fifteenRoundsEndOnNineBallsAndDecideJitan() {
        Play p = new Play();
        p.c.shotpower = 153;                // paths 23..25: all end at the bottom
        p.c.shotallow = 1;
        // Picture 3, lot_round 0, saichu 0, mode 1; 65535 in the result is 0xFFFF, the set number
        // while nothing plays.
        String sets = jackpot(p, 3, 0, 0, 1, false);
        assertEquals("0 8 1 8 2 8 3 8 4 8 5 8 6 8 7 8 0 8 1 8 2 8 3 8 4 8 5 8 7 9 10 65535",
                sets);
        assertEquals("0:0 8:2 7:1 9:12 10:11 65535:255", cues.toString().trim());
        assertTrue(p.c.n_detama >= 15 * 9 * 14);
        assertEquals(2, p.c.kakuJitan);
        assertEquals(100, p.c.jitanCnt);
        assertEquals(1, p.c.n_atari);
        assertEquals(0xFF, p.c.nowSound);
        // Set 8's images are let go at the end while set 0's are kept.
        assertTrue(p.r.images[8] == null && p.r.images[0] != null);
    }

    @Test
    public void theChancePicksAStageByThePushAndPromotesToKakuhen() {
        Play p = new Play();
        // Picture 1, saichu 2, mode 3: the fixed draw gives chance 3 and stage 1, and the run
        // passes sets 11 to 19 before ending in kakuhen.
        String sets = jackpot(p, 1, 0, 2, 3, true);
        assertTrue(sets, sets.startsWith("0 8 1 8 2 8 3 8 4 8 5 11 12 14 15 19 8 0"));
        assertTrue(cues.toString(), cues.toString().startsWith(
                "0:3 8:5 11:15 12:10 14:17 19:19 8:5 0:3 8:5 7:4 9:13 10:11"));
        assertEquals(3, p.r.lot_marinChance);
        assertEquals(1, p.r.marinchanceStage);
        assertEquals(1, p.c.n_kakuhen);
        assertEquals(1, p.c.kakuJitan);
    }

    @Test
    public void theCutSkipsToTheEndingAndPaysTheSkippedRounds() {
        Play p = new Play();
        // With the cut bought and on, the run goes from set 0 and 8 straight to 9 and 10 and pays
        // the 14 skipped rounds.
        p.c.atariCutFlg = 1;
        p.c.cutOpenState = 1;
        assertEquals("0 8 9 10 65535", jackpot(p, 4, 0, 0, 2, true));
        assertEquals(500 + 14 * 9 * 14, p.c.n_motitama);
        assertEquals(1, p.c.kakuJitan);
    }

    @Test
    public void theLoadersReadSignedFieldsAndSentinels() {
        DojaRound r = new Play().r;
        // These loaders return the offset after what they read, here each array's length.
        assertEquals(7, r.loadAnimeDataMove(new byte[] {0, 1, 2, -1, 1, -128, 127}, 0));
        assertArrayEquals(new int[] {-128, 127}, r.ANIME_MOV[0][1]);
        assertEquals(-1, r.ANIME_MOV[0][0][0]);
        byte[] objset = {0, 1, 0, 1, -1, -2, 0, 1, 0, 2, 0, -1};
        assertEquals(12, r.loadAnimeDataObjSet(objset, 0));
        // -2 stays signed, while 255 = 0x00FF is a two-byte field.
        assertArrayEquals(new int[] {-2, 1, 2, 255}, r.OBJSET[0][0]);
        assertEquals(7, r.loadAnimeDataAnimeNext(new byte[] {0, 2, 0, 1, 5, 1, 2}, 0));
        // 0xFFFF fills an entry given no data; 258 = 0x0102 is a two-byte big-endian value.
        assertEquals(0xFFFF, r.ANIME_NEXT[0][0][0]);
        assertArrayEquals(new int[] {258, 5}, r.ANIME_NEXT[1][0]);
        r.loadAnimeDataAnimeSetSound(new byte[] {0, 2, 0, 1, 1, 0, 7, 9}, 0);
        // Likewise 0xFF fills an empty sound entry and 256 = 0x0100 is a two-byte value.
        assertEquals(0xFF, r.ANIMESET_SOUND[0][0][0]);
        assertArrayEquals(new int[] {7, 256, 9}, r.ANIMESET_SOUND[1][0]);
    }

    @Test
    public void lotMarinChanceBands() {
        Play p = new Play();
        int[][] cases = {   // kakuJitan, lot_saichu, lot, expected
            {0, 0, 69, 1}, {0, 0, 70, 2}, {0, 0, 80, 2}, {0, 0, 81, 3}, {1, 0, 19, 1},
            {1, 0, 20, 2}, {0, 2, 9, 1}, {0, 2, 10, 2}, {1, 2, 3, 1}, {1, 2, 4, 2},
            {1, 2, 30, 3}, {1, 2, 65, 4}, {1, 2, 95, 5}};
        // With picture 3, kakuJitan 0 and saichu 0: below 70 gives 1, 70 to 80 gives 2, 81 up
        // gives 3; kakuJitan 1 and saichu 2 move the bands.
        p.c.atariPict = 3;
        for (int[] k : cases) {
            p.c.kakuJitan = k[0];
            p.c.lot_saichu = k[1];
            // fixed(lot + 100) yields lot under a bound of 100, so each case picks its band
            // directly.
            p.c.random = Play.fixed(k[2] + 100);
            assertEquals(k[3], p.r.lotMarinChance());
        }
        p.c.atariPict = 4;
        // Picture 4 gives 1 under the same draw.
        assertEquals(1, p.r.lotMarinChance());
    }

    /** The cue that the set's sound entry no gives under the state set by the caller. */
    private static int cue(Play p, int no) {
        // Plays a one-entry sound table at set 0, count 0; nextSound starts at 0xFF, so an
        // unchanged 0xFF means no cue.
        p.r.m_nowAnimeSet = 0;
        p.r.m_animeEndCount = 0;
        p.r.ANIMESET_SOUND = new int[][][] {{{no, 0, 0}}};
        p.c.nextSound = 0xFF;
        p.r.controlAnimeSound();
        return p.c.nextSound;
    }

    @Test
    public void cuesAreRemappedByState() {
        Play p = new Play();
        p.c.gameMode = 1;
        // Cue 0 in mode 1 stays 0, and lot_round 2 turns it into 6.
        assertEquals(0, cue(p, 0));
        p.c.lot_round = 2;
        assertEquals(6, cue(p, 0));
        p.c.roundNo = 14;
        assertEquals(7, cue(p, 1));
        p.c.lot_round = 0;
        p.c.gameMode = 2;
        assertEquals(4, cue(p, 1));
        p.c.tranceSouncnt = 5;
        assertEquals(9, cue(p, 2));
        p.c.roundNo = 3;
        assertEquals(0xFF, cue(p, 0));
        assertEquals(0xFF, cue(p, 1));
        // marinchanceEndFlg turns cue 1 into 8 once; the next call gives no cue.
        p.r.marinchanceEndFlg = true;
        assertEquals(8, cue(p, 1));
        assertEquals(0xFF, cue(p, 1));
        p.c.atariPict = 2;
        assertEquals(13, cue(p, 12));
        p.c.lot_saichu = 2;
        assertEquals(14, cue(p, 14));
        // Once atariinfo[0][1] is 1, cue 14 gives no cue.
        p.c.atariinfo[0][1] = 1;
        assertEquals(0xFF, cue(p, 14));
    }
}
