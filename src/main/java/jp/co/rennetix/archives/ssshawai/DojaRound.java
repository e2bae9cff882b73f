/*
 * Drives the per-frame logic and drawing of one play mode of a ball-launching table game. game()
 * reads keys, moves balls along recorded paths, runs a timed draw, and advances the data-driven
 * animation, lamps and sound, then draws through requestDraw. loadAnimeData parses the animation
 * tables: an animation set gives each slot one animation, an animation is a list of timed motions,
 * a motion draws an object set, and an object set places cropped image regions. Most state lives
 * in public fields shared with the DojaPortability instance comVar, which both sides read and
 * write. init must run before gameInit, which fills images and the tables that setAnimeSet(0) and
 * the draw methods index; exe and draw dispatch on comVar.step[0].
 */
package jp.co.rennetix.archives.ssshawai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import jp.co.rennetix.archives.ssshawai.fanction.Independent;
import jp.co.rennetix.library.Trace;

public final class DojaRound {
    /**
     * Shared game state and platform helpers; this class reads and writes many of its public
     * fields (sound requests, ball arrays, round counters) instead of keeping its own copies.
     */
    public DojaPortability comVar;
    public MainView mainview;
    public Independent independent;

    /**
     * Value in an OBJSET row's movement column meaning the object has no movement slot, so
     * drawAnime uses its offset as stored and initField leaves it alone.
     */
    public final int OBJ_MTD_NONE = 255;

    /**
     * Part table loaded in gameInit; going by the draw calls, each row holds image index, source
     * x, source y, width, height, screen x and screen y in columns 0 to 6, and moveBall uses the
     * same rectangle as a hit box.
     */
    public int[][] iuv;
    public int[][] paletteData;
    /**
     * Frame length per animation set; 0 means the set never ends by count.
     */
    public int[] ANIMESET_END;
    /**
     * Per set, candidate rows of [next set, flag]; a set with no candidates holds a single
     * [0xFFFF] row.
     */
    public int[][][] ANIMESET_NEXT;
    /**
     * Per set, sound cue rows of [sound number, frame, extra byte]; a set with no cues holds a
     * single [0xFF] row.
     */
    public int[][][] ANIMESET_SOUND;
    public boolean ANIMESET_SOUND_FLAG;
    public int ANIME_MOV_MAX_NUM;
    public int ANIMESET_ANIME_MAX_NUM;
    /**
     * Frames since the current set began; setAnimeSet resets it, and it is compared with
     * ANIMESET_END and the cue frames in ANIMESET_SOUND.
     */
    public int m_animeEndCount;
    public int m_animeSetNum = 1;
    /**
     * 0xFFFF means no set is running, which stops slot stepping, slot drawing and sound cues.
     */
    public int m_nowAnimeSet;
    public int m_AnimeNextFlag;
    public int m_AnimeSetNextFlag;
    /**
     * Animation id per slot; 0xFFFF marks an idle slot that animeAll and drawAnimeAll skip.
     */
    public int[] m_animeStatus;
    public int[] m_animeMotion;
    public int[] m_animeCount;
    public int[] m_animeMotionBak;
    public int[] m_animeCountBak;
    /**
     * Set for one doAnime call when a motion or the whole animation completes, and cleared at the
     * start of the next call.
     */
    public boolean[] m_motionFin;
    public boolean[] m_animeFin;
    /**
     * Accumulated offsets per movement slot, shared by every animation slot rather than kept per
     * slot; sized by ANIME_MOV_MAX_NUM.
     */
    public int[][] m_animeMov;
    public int[] m_animeRoopCount;
    /**
     * Loop count per animation id, read by doAnime when an animation runs past its last motion.
     */
    public int[] ANIME_ROOP;
    /**
     * Per row, ANIME_MOV_MAX_NUM signed (dx, dy) steps that doAnime adds to m_animeMov on every
     * frame a motion using that row is active.
     */
    public int[][][] ANIME_MOV;
    /**
     * Per object, [image index, source x, source y, width, height] as read by drawAnime.
     */
    public int[][] OBJECT;
    /**
     * Per object set, rows of [object index, x offset, y offset, movement slot or OBJ_MTD_NONE].
     */
    public int[][][] OBJSET;
    /**
     * Per set and slot, the single starting animation id in column 0 of its one entry.
     */
    public int[][][][] ANIMESET;
    /**
     * Per animation, motion rows of [object set, base x, base y, duration in frames, ANIME_MOV
     * row].
     */
    public int[][][] ANIME;
    /**
     * Per animation, candidate rows of [next animation, flag]; no candidates gives a single
     * [0xFFFF] row.
     */
    public int[][][] ANIME_NEXT;
    public boolean animeHikitugiFlg;
    /**
     * Frame index shared by the per-set cycling branches in controlAnime.
     */
    public int ani = 0;
    /**
     * Frames spent in sets 11 to 19; at 50 it advances roundNo, and at 750 switchAnime may leave
     * those sets.
     */
    public int marinchanceCnt;
    /**
     * Set to 1 by key input in set 12 (gameInit sets 0); it picks the night background image and
     * scroll direction in set 14.
     */
    public int marinchanceStage;
    /**
     * Raised at the closing frame of each chance variant; switchAnime only leaves sets 11 to 19
     * once it is set.
     */
    public boolean marinchanceEndFlg;
    /**
     * Keeps cue 1 from playing more than once after the chance ends; gameInit clears it.
     */
    public boolean roundBgmFlag = false;
    /**
     * Result of lotMarinChance, left at 0 when that draw is not made; it picks extra slots in sets
     * 18 and 19 and is also checked by the scene changes at roundNo 5, 6 and 15.
     */
    public int lot_marinChance;
    public int loadGaugeNum;
    /**
     * 112 slots created in appInit; loadImageScene and clearImageScene fill and free them by the
     * ids in imageID.
     */
    public Bitmap images[];
    public int bg_w;
    public int bg_spd;
    public int bg_imgID;
    /**
     * Scroll state for the 140 by 84 background window at (50, 78): bg_x is the source offset
     * while non-negative, and once it passes zero bg_x2 is the width of the wrapped piece;
     * drawAnimeAll shows how both are used.
     */
    public int bg_x;
    public int bg_x2;
    public int bg_y;
    /**
     * Source y of the shine overlay; animeAll steps it through three equal bands of the strip
     * every 15 frames.
     */
    public int bg_shine_h;
    public int bg_shine_oh;
    /**
     * When true the background only scrolls on even values of m_animeEndCount, halving its speed.
     */
    public boolean bg_spfHalf;
    public boolean bg_shineFlg;
    public boolean kai_stopFlg;
    public int kai_cnt;
    public byte lmp_acnt;
    public byte lmp_aidx;
    public byte lmp_ano;
    /**
     * Lamp tables: each row of lmp_dataanime is a sequence of (pattern, duration) byte pairs, and
     * each row of lmp_datapat lists the iuv rows drawn for that pattern.
     */
    public byte[][] lmp_dataanime;
    public int[][] lmp_datapat;
    public byte lmp_patern;
    /**
     * Image lists per scene for loadImageScene and clearImageScene. The low 16 bits are the image
     * number and bit 16 becomes the load type, so 65544 loads image 8 with load type 1 and 18
     * loads image 18 with load type 0; loadImage treats both load types alike.
     */
    public int[][] imageID = {
            {65544, 18, 19, 20, 23, 24, 65562, 65563,
                    37, 38, 52},
            {65545, 65546, 65547, 65548, 65549,
                    65550, 65551, 65552, 65553, 28, 29, 30, 31, 32,
                    33, 34, 37, 38, 39, 40, 41, 42, 43, 44,
                    45, 46, 47, 48, 49, 50, 51, 52, 53},
            {54, 55, 56,
                    57, 58, 59, 60, 61, 62, 63, 67, 69, 70, 71},
            {103, 104, 105, 106},
            {65545, 65546, 65547, 65548, 65549,
                    65550, 65551, 65552, 65553, 28, 29, 30, 31, 37,
                    38, 39, 40, 41, 42, 43, 44, 48, 52, 53, 80, 81,
                    84, 87, 99},
            {90, 91, 92, 93, 94, 95, 96, 97, 98},
            {59, 107, 108, 109, 110, 111},
            {66, 72, 73,
                    74},
            {59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70,
                    71, 72, 73, 74, 75, 76, 77, 78, 79},
    };
    /**
     * Keeps references only; images stay null until init and gameInit run.
     */
    public DojaRound(Independent independent, DojaPortability comVar) {
        this.independent = independent;
        this.mainview = independent.mainview;
        this.comVar = comVar;
    }

    /**
     * Copies a w by h region from (x2, y2) in image to (x1, y1) on the canvas, as drawAnime's
     * clipping uses it; the same w and h are passed for both rectangles given to drawImageEx.
     */
    public void drawImage(Canvas g, Bitmap image, int x1, int y1, int x2,
            int y2, int w, int h) {
        comVar.drawImageEx(g, image, x1, y1, w, h, x2, y2, w, h, comVar.paint);
    }

    //////////////////////////////////////////////////////////////////
    public void controlSound() {
        // Plays the sound queued by controlAnimeSound. While reumeflag is set a pending change is
        // held back, so it plays on the next call after the flag has been cleared; 0xFF in
        // nextSound means nothing is queued.
        if (comVar.soundChangeFlg && comVar.nextSound != 0xff
                && !comVar.reumeflag) {
            /* 演出用なので同時再生したいフラグがあるなら条件つける */
            if ((comVar.nextSound >= 11 && comVar.nextSound <= 14)
                    || comVar.nextSound == 18 || comVar.nextSound == 19) {
                // Numbers 11 to 14, 18 and 19 play as effects over the running BGM, which is
                // loaded but not stopped; every other number stops both and replaces the BGM.
                comVar.stopSE();
                comVar.loadBGM(comVar.nowSound, comVar.nextSound);
                comVar.playSE(comVar.nextSound);
            } else {
                comVar.stopSE();
                comVar.stopBGM();
                comVar.loadBGM(comVar.nowSound, comVar.nextSound);
                comVar.playbgm(comVar.nextSound);
            }
            // nowSound records the last number played, so the resume branch knows whether music
            // was on.
            comVar.nowSound = comVar.nextSound;
            comVar.soundChangeFlg = false;
        }
        // On resume, music restarts at the position kept in independent.bgmplaypos unless nothing
        // was playing (0xFF) or the last sound was 19.
        if (comVar.reumeflag && comVar.nowSound != 0xFF
                && comVar.nowSound != 19) {
            comVar.restartBGM(independent.bgmplaypos);
        }
        // Cleared on every call, so each resume is handled once.
        comVar.reumeflag = false;
    }

    /**
     * Sets drawflag before drawing, so drawGame passes 1 to drawFrontParts and every windmill is
     * drawn; drawGame clears it afterwards. Outside the round comVar draws instead.
     */
    public void requestDraw() {
        comVar.drawflag = 1;
        if (comVar.roundFlg) {
            draw(comVar.gCanvas);
        } else {
            comVar.draw(comVar.gCanvas);
        }
    }

    /**
     * Draws the chance outcome. An even atariPict always gives 1. Otherwise a value 0 to 99 is
     * drawn and gives 1 below a threshold: 4 or 20 when kakuJitan is 1, 10 or 70 otherwise, the
     * lower of each pair applying when lot_saichu is 2.
     */
    public int lotMarinChance() {
        if (comVar.atariPict % 2 == 0) {
            return 1;
        }
        int lot = Math.abs(comVar.random.nextInt()) % 100;
        if (comVar.kakuJitan == 1
                && (comVar.lot_saichu == 2 && lot < 4 || comVar.lot_saichu != 2
                        && lot < 20)
                || comVar.kakuJitan != 1
                && (comVar.lot_saichu == 2 && lot < 10 || comVar.lot_saichu != 2
                        && lot < 70)) {
            return 1;
        }
        // Above the threshold, lot_saichu 2 spreads the rest over 2 to 5; with kakuJitan 1
        // (threshold 4) draws 4 to 29 give 2, 30 to 64 give 3, 65 to 94 give 4 and 95 to 99 give
        // 5.
        if (comVar.lot_saichu == 2) {
            if (lot < 30) {
                return 2;
            }
            if (lot < 65) {
                return 3;
            }
            if (lot < 95) {
                return 4;
            }
            return 5;
        }
        // Otherwise only 2 or 3 remain: with threshold 20 draws 20 to 80 give 2, with threshold 70
        // only 70 to 80 do, and 81 to 99 give 3 in both cases.
        if (lot < 81) {
            return 2;
        }
        return 3;
    }

    //////////////////////////////////////////////////////////////////////////
    // アニメ用データ読み込み
    public void loadAnimeData(int resno) {
        // Reads one resource in a single pass: each section reader takes the current offset and
        // returns the offset after its data, so the calls must keep this order to match the file.
        // Counts are 16-bit big-endian, e.g. bytes 0x01 0x02 give 258.
        byte data[] = loadBynary(128);
        int pos = 0;
        // The first four bytes are skipped before the first section.
        pos += 4;
        pos = loadAnimeDataMove(data, pos);
        pos = loadAnimeDataObject(data, pos);
        pos = loadAnimeDataObjSet(data, pos);
        pos = loadAnimeDataAnimeRoop(data, pos);
        pos = loadAnimeDataAnimeNext(data, pos);
        pos = loadAnimeDataAnime(data, pos);
        pos = loadAnimeDataAnimeSet(data, pos);
        pos = loadAnimeDataAnimeSetEnd(data, pos);
        pos = loadAnimeDataAnimeSetNext(data, pos);
        // One byte flags whether a sound section follows; when it is zero ANIMESET_SOUND is not
        // rebuilt.
        if ((data[pos] & 0xFF) == 0)
            ANIMESET_SOUND_FLAG = false;
        else
            ANIMESET_SOUND_FLAG = true;
        pos++;
        if (ANIMESET_SOUND_FLAG) {
            loadAnimeDataAnimeSetSound(data, pos);
        }
        // initAnime sizes the per-slot arrays from maxima found while parsing, so it has to come
        // after the sections.
        initAnime();
    }

    /**
     * Reads a 16-bit row count and one byte for the pairs per row, then that many (dx, dy) pairs
     * per row. The values are kept as signed bytes, unlike the other sections, so a byte 0xFF is a
     * step of -1.
     */
    public int loadAnimeDataMove(byte[] data, int pos) {
        int index0, index1;
        int num = (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
        pos += 2;
        ANIME_MOV = new int[num][][];
        ANIME_MOV_MAX_NUM = data[pos] & 0xFF;
        pos++;
        for (index0 = 0; index0 < ANIME_MOV.length; index0++) {
            ANIME_MOV[index0] = new int[ANIME_MOV_MAX_NUM][2];
            for (index1 = 0; index1 < ANIME_MOV_MAX_NUM; index1++) {
                for (int n = 0; n < 2; n++) {
                    ANIME_MOV[index0][index1][n] = data[pos];
                    pos++;
                }
            }
        }
        return pos;
    }

    /**
     * Five unsigned bytes per object, so every field is 0 to 255.
     */
    public int loadAnimeDataObject(byte[] data, int pos) {
        int index0, index1;
        int num = (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
        pos += 2;
        OBJECT = new int[num][5];
        for (index0 = 0; index0 < OBJECT.length; index0++) {
            for (index1 = 0; index1 < 5; index1++) {
                OBJECT[index0][index1] = data[pos] & 0xFF;
                pos += 1;
            }
        }
        return pos;
    }

    /**
     * All the 16-bit row counts come first, then the rows; each of the four columns is a
     * big-endian pair cast to short, so 0xFF 0xFE becomes -2 and offsets may be negative.
     */
    public int loadAnimeDataObjSet(byte[] data, int pos) {
        int index0, index1;
        int num = (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
        pos += 2;
        OBJSET = new int[num][][];
        int[] size1 = new int[num];
        for (index0 = 0; index0 < OBJSET.length; index0++) {
            size1[index0] = (data[pos] & 0xFF);
            size1[index0] = (size1[index0] << 8) | (data[pos + 1] & 0xFF);
            pos += 2;
        }
        for (index0 = 0; index0 < OBJSET.length; index0++) {
            OBJSET[index0] = new int[size1[index0]][4];
        }
        for (index0 = 0; index0 < OBJSET.length; index0++) {
            for (index1 = 0; index1 < OBJSET[index0].length; index1++) {
                int s1 = (data[pos] & 0xFF);
                pos += 1;
                int s2 = data[pos] & 0xFF;
                pos += 1;
                OBJSET[index0][index1][0] = (short) (s1 << 8 | s2);
                s1 = (data[pos] & 0xFF);
                pos += 1;
                s2 = (data[pos] & 0xFF);
                pos += 1;
                OBJSET[index0][index1][1] = (short) (s1 << 8 | s2);
                s1 = (data[pos] & 0xFF);
                pos += 1;
                s2 = (data[pos] & 0xFF);
                pos += 1;
                OBJSET[index0][index1][2] = (short) (s1 << 8 | s2);
                s1 = (data[pos] & 0xFF);
                pos += 1;
                s2 = (data[pos] & 0xFF);
                pos += 1;
                OBJSET[index0][index1][3] = (short) (s1 << 8 | s2);
            }
        }
        return pos;
    }

    /**
     * One unsigned byte per animation, indexed by animation id in doAnime.
     */
    public int loadAnimeDataAnimeRoop(byte[] data, int pos) {
        int num = (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
        pos += 2;
        ANIME_ROOP = new int[num];
        for (int index0 = 0; index0 < num; index0++) {
            ANIME_ROOP[index0] = data[pos] & 0xFF;
            pos += 1;
        }
        return pos;
    }

    /**
     * Reads a one-byte candidate count per animation, then per candidate a flag byte and a 16-bit
     * animation id, stored as [id, flag]. No candidates gives a single [0xFFFF] row, which
     * go2NextAnime skips before reading column 1, so the slot ends idle.
     */
    public int loadAnimeDataAnimeNext(byte[] data, int pos) {
        int index0, index1;
        int num = (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
        pos += 2;
        int size1[] = new int[num];
        for (index0 = 0; index0 < num; index0++) {
            size1[index0] = data[pos] & 0xFF;
            pos += 1;
        }
        ANIME_NEXT = new int[num][][];
        for (index0 = 0; index0 < num; index0++) {
            if (size1[index0] == 0) {
                ANIME_NEXT[index0] = new int[1][1];
                ANIME_NEXT[index0][0][0] = 0xFFFF;
            } else {
                ANIME_NEXT[index0] = new int[size1[index0]][2];
                for (index1 = 0; index1 < size1[index0]; index1++) {
                    ANIME_NEXT[index0][index1][1] = data[pos] & 0xFF;
                    pos += 1;
                    ANIME_NEXT[index0][index1][0] = (data[pos] & 0xFF);
                    ANIME_NEXT[index0][index1][0] = (ANIME_NEXT[index0][index1][0] << 8)
                            | (data[pos + 1] & 0xFF);
                    pos += 2;
                }
            }
        }
        return pos;
    }

    /**
     * Same layout as OBJSET but with five signed 16-bit columns per motion: object set, x, y,
     * duration and ANIME_MOV row.
     */
    public int loadAnimeDataAnime(byte[] data, int pos) {
        int index0, index1;
        int num = (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
        pos += 2;
        ANIME = new int[num][][];
        int[] size1 = new int[num];
        for (index0 = 0; index0 < ANIME.length; index0++) {
            size1[index0] = (data[pos] & 0xFF);
            size1[index0] = (size1[index0] << 8) | (data[pos + 1] & 0xFF);
            pos += 2;
        }
        for (index0 = 0; index0 < ANIME.length; index0++) {
            ANIME[index0] = new int[size1[index0]][5];
        }
        for (index0 = 0; index0 < ANIME.length; index0++) {
            for (index1 = 0; index1 < ANIME[index0].length; index1++) {
                int s1 = (data[pos] & 0xFF);
                pos += 1;
                int s2 = (data[pos] & 0xFF);
                pos += 1;
                ANIME[index0][index1][0] = (short) (s1 << 8 | s2);
                s1 = (data[pos] & 0xFF);
                pos += 1;
                s2 = (data[pos] & 0xFF);
                pos += 1;
                ANIME[index0][index1][1] = (short) (s1 << 8 | s2);
                s1 = (data[pos] & 0xFF);
                pos += 1;
                s2 = (data[pos] & 0xFF);
                pos += 1;
                ANIME[index0][index1][2] = (short) (s1 << 8 | s2);
                s1 = (data[pos] & 0xFF);
                pos += 1;
                s2 = (data[pos] & 0xFF);
                pos += 1;
                ANIME[index0][index1][3] = (short) (s1 << 8 | s2);
                s1 = (data[pos] & 0xFF);
                pos += 1;
                s2 = (data[pos] & 0xFF);
                pos += 1;
                ANIME[index0][index1][4] = (short) (s1 << 8 | s2);
            }
        }
        return pos;
    }

    /**
     * Reads one slot-count byte per set, keeping the largest in ANIMESET_ANIME_MAX_NUM for
     * initAnime, then one 16-bit animation id per slot.
     */
    public int loadAnimeDataAnimeSet(byte[] data, int pos) {
        int index0, index1, index2;
        int num = (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
        pos += 2;
        m_animeSetNum = num;
        ANIMESET = new int[num][][][];
        int size4[] = new int[num];
        int max = 0;
        for (index0 = 0; index0 < num; index0++) {
            size4[index0] = data[pos] & 0xFF;
            if (max < size4[index0])
                max = size4[index0];
            pos += 1;
        }
        ANIMESET_ANIME_MAX_NUM = max;
        // size3 gives every slot exactly one entry, so each set names a single starting animation
        // per slot and column 1 of each entry stays 0.
        int size3[][] = new int[num][];
        for (index0 = 0; index0 < num; index0++) {
            size3[index0] = new int[size4[index0]];
            for (index1 = 0; index1 < size4[index0]; index1++) {
                size3[index0][index1] = 1;
            }
        }
        for (index0 = 0; index0 < num; index0++) {
            ANIMESET[index0] = new int[size4[index0]][][];
            for (index1 = 0; index1 < size4[index0]; index1++) {
                ANIMESET[index0][index1] = new int[size3[index0][index1]][2];
                for (index2 = 0; index2 < size3[index0][index1]; index2++) {
                    ANIMESET[index0][index1][index2][0] = (data[pos] & 0xFF);
                    ANIMESET[index0][index1][index2][0] = (ANIMESET[index0][index1][index2][0] << 8)
                            | (data[pos + 1] & 0xFF);
                    pos += 2;
                }
            }
        }
        return pos;
    }

    /**
     * A 16-bit unsigned frame length per set.
     */
    public int loadAnimeDataAnimeSetEnd(byte[] data, int pos) {
        int index0;
        int num = (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
        pos += 2;
        ANIMESET_END = new int[num];
        for (index0 = 0; index0 < num; index0++) {
            int s1 = (data[pos] & 0xFF);
            pos += 1;
            int s2 = (data[pos] & 0xFF);
            pos += 1;
            ANIMESET_END[index0] = s1 << 8 | s2;
        }
        return pos;
    }

    /**
     * Same layout as ANIME_NEXT, read into ANIMESET_NEXT for go2NextAnimeSet.
     */
    public int loadAnimeDataAnimeSetNext(byte[] data, int pos) {
        int index0, index1;
        int num = (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
        pos += 2;
        ANIMESET_NEXT = new int[num][][];
        int size1[] = new int[num];
        for (index0 = 0; index0 < num; index0++) {
            size1[index0] = data[pos] & 0xFF;
            pos += 1;
        }
        for (index0 = 0; index0 < num; index0++) {
            if (size1[index0] == 0) {
                ANIMESET_NEXT[index0] = new int[1][1];
                ANIMESET_NEXT[index0][0][0] = 0xFFFF;
            } else {
                ANIMESET_NEXT[index0] = new int[size1[index0]][2];
                for (index1 = 0; index1 < size1[index0]; index1++) {
                    ANIMESET_NEXT[index0][index1][1] = data[pos] & 0xFF;
                    pos += 1;
                    ANIMESET_NEXT[index0][index1][0] = (data[pos] & 0xFF);
                    ANIMESET_NEXT[index0][index1][0] = (ANIMESET_NEXT[index0][index1][0] << 8)
                            | (data[pos + 1] & 0xFF);
                    pos += 2;
                }
            }
        }
        return pos;
    }

    /**
     * Per cue a 16-bit frame number, then the sound number, then one more byte, stored as [sound,
     * frame, extra]. An empty list gets a single [0xFF] row, where controlAnimeSound stops
     * scanning.
     */
    public int loadAnimeDataAnimeSetSound(byte[] data, int pos) {
        int index0, index1;
        int num = (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
        pos += 2;
        ANIMESET_SOUND = new int[num][][];
        int size1[] = new int[num];
        for (index0 = 0; index0 < num; index0++) {
            size1[index0] = data[pos] & 0xFF;
            pos += 1;
        }

        for (index0 = 0; index0 < num; index0++) {
            if (size1[index0] == 0) {
                ANIMESET_SOUND[index0] = new int[1][1];
                ANIMESET_SOUND[index0][0][0] = 0xFF;
            } else {
                ANIMESET_SOUND[index0] = new int[size1[index0]][3];
                for (index1 = 0; index1 < size1[index0]; index1++) {
                    int s1 = (data[pos] & 0xFF);
                    pos += 1;
                    int s2 = (data[pos] & 0xFF);
                    pos += 1;
                    ANIMESET_SOUND[index0][index1][1] = s1 << 8 | s2;
                    ANIMESET_SOUND[index0][index1][0] = (data[pos] & 0xFF);
                    pos += 1;
                    ANIMESET_SOUND[index0][index1][2] = (data[pos] & 0xFF);
                    pos += 1;
                }
            }
        }
        return pos;
    }

    /**
     * Per-frame animation step called from game: scrolls the background, fires set-specific timed
     * events, lets controlAnime advance the set, then steps each non-idle slot of the first 16
     * with doAnime. The control part and each slot are wrapped in separate try blocks, so one
     * failing slot does not stop the others.
     */
    public void animeAll() {
        try {
            if (m_nowAnimeSet >= 0 && m_nowAnimeSet <= 19) {
                // In the night background with stage 1, bg_spd is -20 (set at frame 20 of set 14
                // below), so bg_x grows by 20 each frame while bg_x2 shrinks from bg_w; e.g. bg_x
                // 20 and bg_x2 120 draw 120 columns from offset 20 and the first 20 columns at x
                // 170. Past 140 both wrap back.
                if (bg_imgID == 66 && marinchanceStage != 0) {
                    bg_x -= bg_spd;
                    if (bg_x > 0)
                        bg_x2 += bg_spd;
                    if (bg_x > 140) {
                        bg_x = 0;
                        bg_x2 = bg_w;
                    }
                } else {
                    // Otherwise bg_x falls by bg_spd each frame, or every second frame when
                    // bg_spfHalf is set, and once it is negative bg_x2 grows by the same step;
                    // below -140 it wraps to bg_w - 140, e.g. 28 for a 168-wide image.
                    if (m_animeEndCount % 2 == 0 && bg_spfHalf) {
                        bg_x -= bg_spd;
                        if (bg_x < 0)
                            bg_x2 += bg_spd;
                    }
                    if (!bg_spfHalf) {
                        bg_x -= bg_spd;
                        if (bg_x < 0)
                            bg_x2 += bg_spd;
                    }
                    if (bg_x < -140) {
                        bg_x = bg_w - 140;
                        bg_x2 = 0;
                    }
                }
                // Every 15 frames the shine offset moves one band down a strip three bands tall
                // and wraps, e.g. 0, 42, 84, 0 for the 126-pixel strip of sets 1 and 4; the
                // divisions give bands of 41 and 53 pixels for the other strips.
                if (m_animeEndCount % 15 == 0) {
                    if (m_nowAnimeSet == 1 || m_nowAnimeSet == 4)
                        bg_shine_h = (bg_shine_h + 42) % 126;
                    if (m_nowAnimeSet == 2 || m_nowAnimeSet == 6
                            || m_nowAnimeSet == 8)
                        bg_shine_h = (bg_shine_h + 123 / 3) % 123;
                    if (m_nowAnimeSet == 3)
                        bg_shine_h = (bg_shine_h + 159 / 3) % 159;
                }
            }
            // At chance frame 50 the round number advances and OBJECT 73's source moves to the
            // matching cell of an 8-column grid of 21 by 18 cells, e.g. roundNo 9 gives x 71, y
            // 18.
            if (m_nowAnimeSet >= 12 && m_nowAnimeSet <= 19
                    && marinchanceCnt == 50) {
                comVar.roundNo++;
                OBJECT[73][1] = 50 + comVar.roundNo % 8 * 21;
                OBJECT[73][2] = comVar.roundNo / 8 * 18;
            }
            // These frames close each chance variant; switchAnime only leaves sets 11 to 19 after
            // the flag is set.
            if (m_nowAnimeSet == 13 && m_animeEndCount == 120 ||
            /* 扉がうごくやつ　グロ注意 */
            m_nowAnimeSet == 16 && m_animeEndCount == 120
            /* 入り口が消えるやつ */
                    || m_nowAnimeSet == 17 && m_animeEndCount == 150
                    /* 入り口が消えるやつ */
                    || m_nowAnimeSet == 18 && m_animeEndCount == 190
                    /* オレンジ星点滅演出 */
                    || m_nowAnimeSet == 19 && m_animeEndCount == 100
            /* 確変告知の星光るやつ **/
            ) {
                marinchanceEndFlg = true;
            }
            // 最終告知
            if (m_nowAnimeSet == 19 && m_animeEndCount == 81) {
                // Slot 14 switches to animation 18, the kakuhen count rises capped at 99, and
                // atariinfo[0][1] becomes 1, which later sound and animation choices test.
                setAnime(14, 18);
                OBJECT[74][1] = 36;
                comVar.n_kakuhen++;
                if (comVar.n_kakuhen > 99)
                    comVar.n_kakuhen = 99;
                comVar.atariinfo[0][1] = 1;
            }
            // 夜の海
            if (m_nowAnimeSet == 14 && m_animeEndCount == 20) {
                // The background becomes image 66, 140 pixels wide: stage 0 scrolls it with bg_spd
                // 20 from bg_x2 0, stage 1 with -20 from bg_x2 140, and scene 6 images are freed
                // before scene 7 is loaded.
                if (marinchanceStage == 0)
                    bg_spd = 20;
                if (marinchanceStage == 0)
                    bg_x2 = 0;
                if (marinchanceStage != 0)
                    bg_spd = -20;
                if (marinchanceStage != 0)
                    bg_x2 = bg_w;
                bg_imgID = 66;
                bg_w = 140;
                bg_x = 0;
                bg_spfHalf = false;
                clearImageScene(6);
                loadImageScene(7);
            }
            controlAnime();
        } catch (Exception e) {
            Trace.e("error:controlAnime " + e.toString());
        }
        // A set of 0xFFFF means nothing runs, so no slot is stepped.
        if (m_nowAnimeSet != 0xFFFF) {
            for (int n = 0; n < 16; n++) {
                if (m_animeStatus[n] != 0xFFFF) {
                    try {
                        doAnime(n);
                    } catch (Exception e) {
                        Trace.e("error:doAnime(" + n + ") " + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Draws the 140 by 84 animation window at (50, 78) and then every non-idle slot; sets 9 and 10
     * draw no background.
     */
    public void drawAnimeAll(Canvas g) {
        if (m_nowAnimeSet >= 0 && m_nowAnimeSet <= 8
                || m_nowAnimeSet >= 11 && m_nowAnimeSet <= 19) {
            // In sets 0 to 7 with a lot_round other than 0 or 4 a still picture per round replaces
            // the scrolling one: images[roundNo % 5 + 90], e.g. roundNo 7 shows image 92, while
            // roundNo 14 always uses image 95.
            if (m_nowAnimeSet >= 0 && m_nowAnimeSet <= 7
                    && comVar.lot_round != 0 && comVar.lot_round != 4) {
                if (comVar.roundNo != 14) {
                    drawImage(g, images[comVar.roundNo % 5 + 90], 50, 78, 0, 0,
                            140, 84);
                } else
                    drawImage(g, images[95], 50, 78, 0, 0, 140, 84);
            } else {
                // Two-piece wrap: the part from bg_x fills the left, and the first bg_x columns
                // are placed at 50 + bg_x2.
                if (bg_imgID == 66 && marinchanceStage != 0) {
                    if (bg_x == 0) {
                        drawImage(g, images[bg_imgID], 50, 78, bg_x, 0,
                                140, 84);
                    }
                    if (bg_x > 0) {
                        drawImage(g, images[bg_imgID], 50, 78, bg_x, 0,
                                140 - bg_x, 84);
                        drawImage(g, images[bg_imgID], 50 + bg_x2, 78, 0, 0,
                                bg_x, 84);
                    }
                } else {
                    // For the forward scroll the image tail, bg_x2 wide from bg_w - bg_x2, goes at
                    // the left edge and the start of the image fills the rest from 50 + bg_x2;
                    // e.g. bg_w 168 and bg_x2 10 draw source 158 to 168 at x 50 and source 0 to
                    // 130 at x 60.
                    if (bg_x >= 0) {
                        drawImage(g, images[bg_imgID], 50, 78, bg_x, 0,
                                140, 84);
                    }
                    if (bg_x < 0) {
                        drawImage(g, images[bg_imgID], 50 + bg_x2, 78, 0, 0,
                                140 - bg_x2, 84);
                        drawImage(g, images[bg_imgID], 50, 78, bg_w - bg_x2, 0,
                                bg_x2, 84);
                    }
                }
                // Shine strips are drawn one band tall from bg_shine_h; the strip for sets 2, 6
                // and 8 is 109 wide and starts 16 pixels in.
                if (bg_shineFlg) {
                    if (m_nowAnimeSet == 1 || m_nowAnimeSet == 4) {
                        drawImage(g, images[31], 50, 78, 0, bg_shine_h, 140,
                                126 / 3);
                    }
                    if (m_nowAnimeSet == 2 || m_nowAnimeSet == 6
                            || m_nowAnimeSet == 8) {
                        drawImage(g, images[38], 50 + 16, 78, 0, bg_shine_h,
                                140 - 31, 123 / 3);
                    }
                    if (m_nowAnimeSet == 3) {
                        drawImage(g, images[41], 50, 78, 0, bg_shine_h, 140,
                                159 / 3);
                    }
                }
            }
        }
        // Each slot is drawn in its own try, so a bad index only skips that slot.
        if (m_nowAnimeSet != 0xFFFF) {

            for (int n = 0; n < 16; n++) {
                if (m_animeStatus[n] != 0xFFFF) {
                    try {
                        drawAnime(n, g);
                    } catch (Exception e) {
                        Trace.e("Error : drawAnime(" + n + ") of "
                                + e.toString());

                    }
                }
            }
        }
    }

    /**
     * Allocates the per-slot arrays at the largest slot count of any set and m_animeMov at
     * ANIME_MOV_MAX_NUM, all zeroed; any running state is lost, so it belongs right after loading.
     */
    public void initAnime() {
        m_animeStatus = new int[ANIMESET_ANIME_MAX_NUM];
        m_animeMotion = new int[ANIMESET_ANIME_MAX_NUM];
        m_animeCount = new int[ANIMESET_ANIME_MAX_NUM];
        m_animeFin = new boolean[ANIMESET_ANIME_MAX_NUM];
        m_motionFin = new boolean[ANIMESET_ANIME_MAX_NUM];
        m_animeRoopCount = new int[ANIMESET_ANIME_MAX_NUM];
        m_animeMov = new int[ANIME_MOV_MAX_NUM][2];
        m_animeMotionBak = new int[ANIMESET_ANIME_MAX_NUM];
        m_animeCountBak = new int[ANIMESET_ANIME_MAX_NUM];
    }

    /**
     * Advances one slot by a frame. The motion's ANIME_MOV row is added to every movement slot in
     * m_animeMov, then the frame count is checked against the motion's duration in column 3, where
     * 0 holds the motion forever. Example: duration 4 gives counts 1 to 4, and on the fourth call
     * the motion advances and the count returns to 0.
     */
    public void doAnime(int n) {
        // Backups keep the values from before this frame.
        m_animeMotionBak[n] = m_animeMotion[n];
        m_animeCountBak[n] = m_animeCount[n];
        m_animeCount[n]++;
        m_motionFin[n] = false;
        m_animeFin[n] = false;
        // A status of 255 only advances the frame count; no motion, movement or completion is
        // processed.
        if (m_animeStatus[n] != 255) {
            int mov = ANIME[m_animeStatus[n]][m_animeMotion[n]][4];
            for (int j = 0; j < ANIME_MOV_MAX_NUM; j++) {
                m_animeMov[j][0] += ANIME_MOV[mov][j][0];
                m_animeMov[j][1] += ANIME_MOV[mov][j][1];
            }
            if (ANIME[m_animeStatus[n]][m_animeMotion[n]][3] != 0
                    && ANIME[m_animeStatus[n]][m_animeMotion[n]][3] <= m_animeCount[n]) {
                m_motionFin[n] = true;
                m_animeCount[n] = 0;
                m_animeMotion[n]++;
                // Past the last motion the animation either loops, resetting its movement slots
                // and restarting at motion 0, or after ANIME_ROOP passes hands the slot to
                // go2NextAnime.
                if (ANIME[m_animeStatus[n]].length <= m_animeMotion[n]) {
                    m_animeFin[n] = true;

                    m_animeRoopCount[n]++;
                    // a loop count of 0 repeats the animation forever
                    if (ANIME_ROOP[m_animeStatus[n]] != 0
                            && m_animeRoopCount[n] >= ANIME_ROOP[m_animeStatus[n]]) {
                        go2NextAnime(n);
                        return;
                    } else {
                        initField(m_animeStatus[n]);

                        m_animeMotion[n] = 0;
                        return;
                    }
                }
            }
        }
    }

    // 次のアニメーションに移る
    public void go2NextAnime(int number) {
        // Picks the first candidate in ANIME_NEXT whose flag equals m_AnimeNextFlag and starts it
        // in the same slot; with no match, or only the [0xFFFF] placeholder, the slot becomes
        // idle. changeAnimeFlag runs first and sets the flag to 0, so only candidates tagged 0 can
        // match.
        int k = 0xFFFF;
        changeAnimeFlag(m_animeStatus[number]);
        for (int n = 0; n < ANIME_NEXT[m_animeStatus[number]].length; n++) {
            if (ANIME_NEXT[m_animeStatus[number]][n][0] != 0xFFFF) {
                int flag = ANIME_NEXT[m_animeStatus[number]][n][1];
                if (m_AnimeNextFlag == flag) {
                    k = ANIME_NEXT[m_animeStatus[number]][n][0];
                    break;
                }
            }
        }
        setAnime(number, k);
    }

    // 次のアニメーションセットに移る
    public void go2NextAnimeSet() {
        // Runs when the current set reaches its ANIMESET_END. It first prepares background state
        // for the set being left, then follows ANIMESET_NEXT with the flag changeAsetFlag chose
        // when this set started; with no match the set becomes 0xFFFF and animation stops.
        int k = 0xFFFF;
        // Leaving sets 0 to 7: roundNo 5 with a chance drawn gets still image 63, otherwise the
        // 168-wide image 37 scrolls at half speed, matching what switchAnime sets on its own exit.
        if (m_nowAnimeSet >= 0 && m_nowAnimeSet <= 7) {
            if (comVar.roundNo == 5 && lot_marinChance != 0) {
                bg_imgID = 63;
                bg_x = 0;
                bg_x2 = 0;
                bg_spd = 0;
                bg_w = 140;
            } else {
                bg_imgID = 37;
                bg_x = 0;
                bg_x2 = 0;
                bg_shine_h = 0;
                bg_w = 168;
                bg_spd = 1;
                bg_spfHalf = true;
            }
        }
        // Leaving set 8 picks the next background by roundNo; a round matching no branch keeps its
        // current image and speed, and every case restarts at offset 0.
        if (m_nowAnimeSet == 8) {
            // 崖
            if (comVar.roundNo == 1 || comVar.roundNo == 9
                    || comVar.roundNo == 4 || comVar.roundNo == 12) {
                bg_imgID = 30;
                bg_spd = 0;
                bg_w = 140;
            }
            // 崖魚河岸

            if (comVar.roundNo == 2 || comVar.roundNo == 10
                    || comVar.roundNo == 6 && lot_marinChance == 0) {
                bg_spd = 4;
                bg_w = 168;
                bg_spfHalf = false;
            }
            // 猛獣
            if (comVar.roundNo == 3 || comVar.roundNo == 11) {
                bg_imgID = 40;
                bg_w = 140;
            }
            // 洞窟

            if (comVar.roundNo == 7 || comVar.roundNo == 14) {
                bg_imgID = 48;
                bg_spd = 4;
                bg_w = 152;
                bg_spfHalf = false;
            }
            // 水中
            if (comVar.roundNo == 8) {
                bg_w = 140;
                bg_spd = 1;
                bg_imgID = 28;
            }
            if (comVar.roundNo == 15 && lot_marinChance != 0) {
                bg_imgID = 63;
                bg_spd = 0;
                bg_w = 140;
            }
            bg_x = 0;
            bg_x2 = 0;
            bg_shine_h = 0;
        }
        // Leaving set 10 frees all 112 image slots and calls gameInitRound.
        if (m_nowAnimeSet == 10) {
            for (int n = 0; n < 112; n++) {
                clearimage(n, 0);
            }
            comVar.gameInitRound();
        }
        // Leaving set 14 loads the still background for the next set, image 65 for stage 0 and 64
        // for stage 1.
        if (m_nowAnimeSet == 14) {
            if (marinchanceStage == 0)
                bg_imgID = 65;
            if (marinchanceStage != 0)
                bg_imgID = 64;
            images[bg_imgID] = loadImage(bg_imgID, null, 0);
            bg_spd = 0;
            bg_w = 140;
            bg_x = 0;
            bg_x2 = 0;
            bg_shine_h = 0;
        }
        for (int n = 0; n < ANIMESET_NEXT[m_nowAnimeSet].length; n++) {
            if (ANIMESET_NEXT[m_nowAnimeSet][n][0] != 0xFFFF) {
                int flag = ANIMESET_NEXT[m_nowAnimeSet][n][1];
                if (m_AnimeSetNextFlag == flag) {
                    k = ANIMESET_NEXT[m_nowAnimeSet][n][0];
                    break;
                }
            }
        }
        setAnimeSet(k);
    }

    /**
     * Zeroes the movement slots used by any object set of animation n, so a restarted animation
     * begins at its stored offsets. Slots shared with other animations are reset too, since
     * m_animeMov is not per slot.
     */
    public void initField(int n) {
        if (n == 52 || n == 55 || n == 56 || n == 105)
            /* これらのアニメは移動量をリセットしない */
            return;
        int animeNum = ANIME[n].length;
        for (int k = 0; k < animeNum; k++) {
            int set = ANIME[n][k][0];
            int setNum = OBJSET[set].length;
            for (int i = 0; i < setNum; i++) {
                int field = OBJSET[set][i][3];
                if (field != OBJ_MTD_NONE) {
                    m_animeMov[field][0] = 0;
                    m_animeMov[field][1] = 0;
                }
            }
        }
    }

    /**
     * Starts animation kind in slot number at motion 0 with counters cleared; 0xFFFF makes the
     * slot idle and skips initField, which would otherwise index ANIME with it.
     */
    public void setAnime(int number, int kind) {
        if (kind != 0xFFFF)
            initField(kind);
        m_animeStatus[number] = kind;
        m_animeMotion[number] = 0;
        m_animeCount[number] = 0;
        m_animeRoopCount[number] = 0;
    }

    /**
     * Starts a set: each slot it defines gets its single listed animation, slots beyond its count
     * keep what they were running, the frame count restarts, then jyokenAnimeSet overrides slots
     * by game state and changeAsetFlag picks the flag for the next transition.
     */
    public void setAnimeSet(int kind) {
        int kindbak = m_nowAnimeSet;
        m_nowAnimeSet = kind;
        if (m_nowAnimeSet != 0xFFFF) {
            for (int n = 0; n < ANIMESET[kind].length; n++) {
                setAnime(n, ANIMESET[kind][n][0][0]);
            }
        }
        m_animeEndCount = 0;
        jyokenAnimeSet(kind);
        changeAsetFlag(m_nowAnimeSet);
    }

    /**
     * Overrides slots after setAnimeSet filled them. For sets 0 to 7 with lot_round 1, 2, 3 or 5,
     * slots 0 to 14 are emptied and slot 9 gets 124 plus 4 per lot_round step (1, 2, 3, 5 in
     * order) plus the column of the roundNo group; e.g. roundNo 5 with lot_round 2 gives 129. A
     * roundNo in no group leaves those fifteen slots empty, and slot 15 is never touched here.
     */
    public void jyokenAnimeSet(int kind) {
        if (kind >= 0 && kind <= 7) {
            if (comVar.lot_round == 1 || comVar.lot_round == 2
                    || comVar.lot_round == 3 || comVar.lot_round == 5) {
                for (int j = 0; j < 15; j++) {
                    setAnime(j, 0xFFFF);
                }
                if (comVar.roundNo == 0 || comVar.roundNo == 4
                        || comVar.roundNo == 8 || comVar.roundNo == 11
                        || comVar.roundNo == 14) {
                    if (comVar.lot_round == 1)
                        setAnime(9, 124);
                    if (comVar.lot_round == 2)
                        setAnime(9, 128);
                    if (comVar.lot_round == 3)
                        setAnime(9, 132);
                    if (comVar.lot_round == 5)
                        setAnime(9, 136);
                }
                if (comVar.roundNo == 1 || comVar.roundNo == 5
                        || comVar.roundNo == 9 || comVar.roundNo == 13) {
                    if (comVar.lot_round == 1)
                        setAnime(9, 125);
                    if (comVar.lot_round == 2)
                        setAnime(9, 129);
                    if (comVar.lot_round == 3)
                        setAnime(9, 133);
                    if (comVar.lot_round == 5)
                        setAnime(9, 137);
                }
                if (comVar.roundNo == 2 || comVar.roundNo == 7
                        || comVar.roundNo == 12) {
                    if (comVar.lot_round == 1)
                        setAnime(9, 126);
                    if (comVar.lot_round == 2)
                        setAnime(9, 130);
                    if (comVar.lot_round == 3)
                        setAnime(9, 134);
                    if (comVar.lot_round == 5)
                        setAnime(9, 138);
                }
                if (comVar.roundNo == 3 || comVar.roundNo == 6
                        || comVar.roundNo == 10) {
                    if (comVar.lot_round == 1)
                        setAnime(9, 127);
                    if (comVar.lot_round == 2)
                        setAnime(9, 131);
                    if (comVar.lot_round == 3)
                        setAnime(9, 135);
                    if (comVar.lot_round == 5)
                        setAnime(9, 139);
                }
            } else if (comVar.lot_round == 4) {
                // lot_round 4 replaces slots only in sets 1, 5 and 7, with fixed animations per
                // set.
                if (kind == 1 || kind == 5 || kind == 7) {
                    for (int j = 0; j < 15; j++) {
                        setAnime(j, 0xFFFF);
                    }
                    if (kind == 1)
                        setAnime(9, 106);
                    if (kind == 5) {
                        setAnime(6, 115);
                        setAnime(7, 113);
                        setAnime(8, 111);
                        setAnime(9, 107);
                    }
                    if (kind == 7) {
                        setAnime(8, 121);
                        setAnime(9, 118);
                        setAnime(10, 122);
                        setAnime(11, 123);
                    }
                }
            }
        }
        if (kind == 9) {
            // Set 9: slot 10 shows animation 6 for an even atariPict or once atariinfo[0][1] is 1,
            // except that lot_saichu 2 with the flag still unset fills slots 9 and 10 with 9 and
            // 13 instead.
            if (comVar.lot_saichu != 2 || comVar.atariinfo[0][1] == 1) {
                if (comVar.atariPict % 2 == 0 || comVar.atariinfo[0][1] == 1) {
                    setAnime(10, 6);
                }
            }
            if (comVar.lot_saichu == 2 && comVar.atariinfo[0][1] != 1) {
                setAnime(9, 9);
                setAnime(10, 13);
            }
        }
        if (kind == 14) {
            // Stage 1 in set 14 adds animations 63 and 78 in slots 8 and 13.
            if (marinchanceStage != 0) {
                setAnime(8, 63);
                setAnime(13, 78);
            }
        }
        if (kind == 18) {
            // Sets 18 and 19 add slots by lot_marinChance; values without a branch keep the set's
            // own slots.
            if (lot_marinChance == 2) {
                setAnime(9, 94);
            }
            if (lot_marinChance == 3) {
                setAnime(7, 92);
                setAnime(9, 94);
            }
        }
        if (kind == 19) {
            if (lot_marinChance == 2) {
                setAnime(9, 103);
            }
            if (lot_marinChance == 3) {
                setAnime(7, 92);
                setAnime(9, 103);
            }
            if (lot_marinChance == 4) {
                setAnime(9, 91);
            }
            if (lot_marinChance == 5) {
                setAnime(9, 102);
            }
        }
    }

    public void changeAnimeFlag(int number) {
        // Resets the next-animation flag to 0 whatever number is, so go2NextAnime only follows
        // candidates tagged 0.
        m_AnimeNextFlag = 0;
    }

    public void changeAsetFlag(int number) {
        // Chooses m_AnimeSetNextFlag, the flag go2NextAnimeSet matches when this set ends, and
        // applies side effects on entry; 0 is the default path and other values are written only
        // in the cases below.
        m_AnimeSetNextFlag = 0;
        switch (number) {
        case 0:
            // Sets 0 and 9 pick the lamp sequence by gameMode: 0, 2, 4 on entering set 0 and 1, 3,
            // 5 on entering set 9; a gameMode outside 1 to 3 leaves the lamp sequence as it is.
            if (comVar.gameMode == 1) {
                setLampAnime(0);
            }
            else if (comVar.gameMode == 2) {
                setLampAnime(2);
            }
            else if (comVar.gameMode == 3) {
                setLampAnime(4);
            }
            // Slot 15 shows animation 18 for an even atariPict or once atariinfo[0][1] is 1.
            if (comVar.atariPict % 2 == 0 || comVar.atariinfo[0][1] == 1)
                setAnime(15, 18);
            break;
        case 3:
        case 4:
        case 5:
        case 6:
        case 2:
        case 1:
            if (comVar.atariPict % 2 == 0 || comVar.atariinfo[0][1] == 1)
                setAnime(15, 18);
            // In set 5 a drawn chance that has not yet ended sends the next transition along flag
            // 9.
            if (number == 5) {
                if (!marinchanceEndFlg && lot_marinChance != 0) {
                    m_AnimeSetNextFlag = 9;
                }
            }
            break;
        case 7:
            if (comVar.roundNo == 14)
                m_AnimeSetNextFlag = 1;
            if (comVar.atariPict % 2 == 0 || comVar.atariinfo[0][1] == 1)
                setAnime(15, 18);
            break;
        case 8:
            // When atariCutFlg is 0, or cutOpenState and gameStatus are both 0, the flag picks the
            // next scene from roundNo; otherwise no flag is set and hosyouFlg is raised. Either
            // way the round number then advances, roundCnt restarts and OBJECT 73's grid cell
            // follows.
            if (comVar.atariCutFlg == 0
                    || (comVar.cutOpenState == 0 && comVar.gameStatus == 0)) {
                if (comVar.roundNo == 0 || comVar.roundNo == 8)
                    m_AnimeSetNextFlag = 2;
                if (comVar.roundNo == 1 || comVar.roundNo == 9)
                    m_AnimeSetNextFlag = 3;
                if (comVar.roundNo == 2 || comVar.roundNo == 10)
                    m_AnimeSetNextFlag = 4;
                if (comVar.roundNo == 3 || comVar.roundNo == 11)
                    m_AnimeSetNextFlag = 5;
                if (comVar.roundNo == 4 || comVar.roundNo == 12)
                    m_AnimeSetNextFlag = 6;
                if (comVar.roundNo == 5)
                    m_AnimeSetNextFlag = 7;
                if (comVar.roundNo == 6 || comVar.roundNo == 13)
                    m_AnimeSetNextFlag = 8;
                if (comVar.roundNo == 7)
                    m_AnimeSetNextFlag = 1;
            } else {
                comVar.hosyouFlg = true;
            }
            comVar.roundNo++;
            comVar.roundCnt = 0;
            OBJECT[73][1] = 50 + comVar.roundNo % 8 * 21;
            OBJECT[73][2] = comVar.roundNo / 8 * 18;
            break;

        case 14:
            // Only a chance result of exactly 1 takes flag 1 out of set 14.
            if (lot_marinChance == 1) {
                m_AnimeSetNextFlag = 1;
            }
            break;
        case 9:
            if (comVar.gameMode == 1) {
                setLampAnime(1);
            }
            else if (comVar.gameMode == 2) {
                setLampAnime(3);
            }
            else if (comVar.gameMode == 3) {
                setLampAnime(5);
            }
            break;
        case 10:
            // Set 10 settles kakuJitan: 1 after an even atariPict or with lot_saichu 2, else 2.
            // With lot_saichu 2 and the flag not yet set, the kakuhen count rises capped at 99 and
            // atariinfo[0][1] is set here, as set 19 does.
            if (comVar.atariPict % 2 == 0 || comVar.lot_saichu == 2) {
                comVar.kakuJitan = 1;
                if (comVar.lot_saichu == 2 && comVar.atariinfo[0][1] != 1) {
                    comVar.n_kakuhen++;
                    if (comVar.n_kakuhen > 99)
                        comVar.n_kakuhen = 99;
                    comVar.atariinfo[0][1] = 1;
                }
            } else {
                comVar.kakuJitan = 2;
            }
            comVar.datagrafEnd();
            // tranceSouncnt restarts at 0, so controlAnimeSound stops choosing the numbers
            // reserved for counts of 5 or more.
            comVar.tranceSouncnt = 0;
            break;
        case 11:
            comVar.roundNo++;
            OBJECT[73][1] = 50 + comVar.roundNo % 8 * 21;
            OBJECT[73][2] = comVar.roundNo / 8 * 18;
            break;
        }
    }

    /**
     * Redirects slot 9's object set to a mode-specific copy for gameMode 2 and 3; other slots and
     * gameMode 1 pass through. Example: in set 9 with gameMode 2, object set 30 becomes 193 and
     * object set 10 becomes 186, since ids from 27 up get the smaller shift.
     */
    public int animeSetSubstitution(int n, int i) {
        if (comVar.gameMode != 1) {
            if (n == 9 && m_nowAnimeSet == 8) {
                if (comVar.gameMode == 2) // オリジナル100
                {
                    i += 74;
                }
                if (comVar.gameMode == 3) // オリジナル500
                {
                    i += 77;
                }
            }

            if (n == 9 && m_nowAnimeSet == 9) {
                if (i >= 27) {
                    if (comVar.gameMode == 2) // オリジナル100
                    {
                        i += 163;
                    }
                    if (comVar.gameMode == 3) // オリジナル500
                    {
                        i += 178;
                    }
                } else {
                    if (comVar.gameMode == 2) // オリジナル100

                    {
                        i += 176;
                    }
                    if (comVar.gameMode == 3) // オリジナル500

                    {
                        i += 191;
                    }
                }
            }

            // In lot_round 4 slot 9 is shifted further in sets 1, 5 and 7, by one step for
            // gameMode 2 and two steps for gameMode 3, e.g. 13 and 26 in set 1.
            if (comVar.lot_round == 4) {
                if (n == 9 && m_nowAnimeSet == 1) {
                    if (comVar.gameMode == 2) // オリジナル100
                    {
                        i += 13;
                    }
                    if (comVar.gameMode == 3) // オリジナル500
                    {
                        i += 26;
                    }
                }
                if (n == 9 && m_nowAnimeSet == 5) {
                    if (comVar.gameMode == 2) // オリジナル100
                    {
                        i += 6;
                    }
                    if (comVar.gameMode == 3) // オリジナル500
                    {
                        i += 12;
                    }
                }
                if (n == 9 && m_nowAnimeSet == 7) {
                    if (comVar.gameMode == 2) // オリジナル100
                    {
                        i += 16;
                    }
                    if (comVar.gameMode == 3) // オリジナル500
                    {
                        i += 32;
                    }
                }
            }
        }
        return i;
    }

    /**
     * Draws the current motion of slot n: for each entry of the motion's object set, the object's
     * image region goes at the motion's base position plus the entry offset, plus its movement
     * slot's accumulated offset when it has one.
     */
    public void drawAnime(int n, Canvas g) {
        int i = ANIME[m_animeStatus[n]][m_animeMotion[n]][0];

        i = animeSetSubstitution(n, i);

        for (int k = 0; k < OBJSET[i].length; k++) {
            int obj = OBJSET[i][k][0];
            int dx = OBJSET[i][k][1];
            int dy = OBJSET[i][k][2];
            int mtd = OBJSET[i][k][3];
            if (mtd != OBJ_MTD_NONE) {
                dx += m_animeMov[mtd][0];
                dy += m_animeMov[mtd][1];
            }
            int cx = ANIME[m_animeStatus[n]][m_animeMotion[n]][1]; // X;
            int cy = ANIME[m_animeStatus[n]][m_animeMotion[n]][2];
            int img = OBJECT[obj][0];
            int soux = OBJECT[obj][1];
            int souy = OBJECT[obj][2];
            int souw = OBJECT[obj][3];
            int souh = OBJECT[obj][4];

            // The fixed 20-pixel shift applies to every object before the window test.
            dx += 20;
            dy += 20;
            // The window is x 50 to 190 and y 78 to 162. An object wholly outside is skipped; one
            // overlapping an edge is cropped by shrinking its width or height and, on the left or
            // top edge, moving its source start and screen position in by the overhang. Example: a
            // 30-wide object at x 40 is drawn 20 wide from source x + 10 at x 50.
            if (cx + dx + souw <= souw + 190 && cy + dy + souh <= souh + 162
                    && cx + dx >= 50 - souw && cy + dy >= 78 - souh) {
                if (cx + dx + souw > 190)
                    souw -= (cx + dx + souw - 190);
                if (cy + dy + souh > 162)
                    souh -= (cy + dy + souh - 162);
                if (cx + dx < 50) {
                    soux += (50 - (cx + dx));
                    souw -= (50 - (cx + dx));
                    dx += 50 - (cx + dx);
                }
                if (cy + dy < 78) {
                    souy += (78 - (cy + dy));
                    souh -= 78 - (cy + dy);
                    dy += 78 - (cy + dy);
                }
            } else
                continue;
            // A draw that throws is logged per object, so the rest of the set still draws.
            try {
                drawImage(g, images[img], cx + dx, cy + dy, soux, souy,
                        souw, souh);
            } catch (Exception e) {
                Trace.e(" drawAnime drawImageError[" + img + "]:" + e);
            }
        }
    }

    /**
     * Applies per-set frame cycling by rewriting shared tables in place, counts the set's frames
     * and moves on at its end, then lets switchAnime and controlAnimeSound act on the updated
     * count. The rewrites change ANIME, OBJECT and OBJSET for every later reader, and ani is
     * shared by the branches and reset to 0 only in sets without one.
     */
    public void controlAnime() {
        if (m_nowAnimeSet != 0xFFFF) {
            if (m_nowAnimeSet == 0) {
                // Every 4 frames, motions 0 to 7 of animation 16 draw object sets 41, 42 and 43 in
                // turn.
                if (m_animeEndCount % 4 == 0) {
                    ani = (ani + 1) % 3;
                    for (int i = 0; i < 8; i++) {
                        ANIME[16][i][0] = ani + 41;
                    }
                }
            }
            /* 3回目のリール回転の制御 */
            else if (m_nowAnimeSet == 2) {
                // Every 4 frames the source y of objects 134 to 138 steps by their height through
                // 0, 1, 2 and 1 times, e.g. 0, 20, 40, 20 for a 20-pixel height.
                if (m_animeEndCount % 4 == 0) {
                    ani = (ani + 1) % 4;
                    for (int i = 0; i < 5; i++) {
                        OBJECT[i + 134][2] = OBJECT[i + 134][4] * ani;
                        if (ani == 3)
                            OBJECT[i + 134][2] = OBJECT[i + 134][4];
                    }
                }
            }
            /* ラウンドオブジェクトの制御 */
            else if (m_nowAnimeSet == 3) {
                // Every 2 frames object 147's source y cycles through three rows.
                if (m_animeEndCount % 2 == 0) {
                    ani = (ani + 1) % 3;
                    OBJECT[147][2] = OBJECT[147][4] * ani;
                }
            }
            /* トンネルの竜巻 */
            else if (m_nowAnimeSet == 5) {
                // Every 6 frames the first motion of animation 46 cycles object sets 147, 148,
                // 149, 148.
                if (m_animeEndCount % 6 == 0) {
                    ani = (ani + 1) % 4;
                    ANIME[46][0][0] = 147 + ani;
                    if (ani == 3)
                        ANIME[46][0][0] = 148;
                }
            }
            /* 巨大ワカメ */
            else if (m_nowAnimeSet == 6) {
                // Every 4 frames the motions of animation 48 cycle object sets 152 to 154.
                if (m_animeEndCount % 4 == 0) {
                    ani = (ani + 1) % 3;
                    for (int i = 0; i < 8; i++) {
                        ANIME[48][i][0] = ani + 152;
                    }
                }
            }
            // 飛び出すスター
            else if (m_nowAnimeSet == 7) {
                // Object sets 155 to 161 and 162 to 169 are reset to objects 240 and 242 each
                // frame and switched to 241 and 243 on even frames, so they alternate every frame.
                for (int i = 0; i < 7; i++) {
                    OBJSET[155 + i][0][0] = 240;
                    OBJSET[162 + i][0][0] = 242;
                    if (i == 6)
                        OBJSET[162 + i + 1][0][0] = 242;
                }
                if (m_animeEndCount % 2 == 0) {
                    for (int i = 0; i < 7; i++) {
                        OBJSET[155 + i][0][0] = 241;
                        OBJSET[162 + i][0][0] = 243;
                        if (i == 6)
                            OBJSET[162 + i + 1][0][0] = 243;
                    }
                }
            } else
                ani = 0;
            // With ANIMESET_END e, the set ends on the frame where the count is e - 1, so it lasts
            // e frames counting frame 0; e.g. 120 gives counts 0 to 119. go2NextAnimeSet restarts
            // the count through setAnimeSet, so it is not incremented on that frame.
            if (ANIMESET_END[m_nowAnimeSet] != 0) {
                if (m_animeEndCount >= ANIMESET_END[m_nowAnimeSet] - 1) {
                    go2NextAnimeSet();
                } else {
                    m_animeEndCount++;
                }
            } else {
                m_animeEndCount++;
            }
            switchAnime();
            controlAnimeSound();
        }
    }

    // アニメ切り替え制御
    public void switchAnime() {
        // Leaves a set on game conditions instead of its frame count. In sets 0 to 7, nine payouts
        // counted in roundCnt by moveBall end the round scene: roundNo 14 in set 7 goes to set 9,
        // roundNo 5 with a chance drawn goes to set 11, all others to set 8 with the scrolling
        // background.
        if (m_nowAnimeSet >= 0 && m_nowAnimeSet <= 7) {
            if (comVar.roundCnt >= 9) {
                if (m_nowAnimeSet == 7 && comVar.roundNo == 14) {
                    setAnimeSet(9);
                } else if (comVar.roundNo == 5 && lot_marinChance != 0) {
                    bg_imgID = 63;
                    bg_x = 0;
                    bg_x2 = 0;
                    bg_spd = 0;
                    bg_w = 140;
                    setAnimeSet(11);
                } else {
                    bg_imgID = 37;
                    bg_x = 0;
                    bg_x2 = 0;
                    bg_shine_h = 0;
                    bg_w = 168;
                    bg_spd = 1;
                    bg_spfHalf = true;
                    setAnimeSet(8);
                }
                comVar.roundCnt = 0;
            }
        }
        // In sets 11 to 19 the frame counter runs, and after nine payouts or 750 frames both
        // counters reset; the scene only changes once marinchanceEndFlg is set, otherwise counting
        // starts over.
        if (m_nowAnimeSet >= 11 && m_nowAnimeSet <= 19) {
            marinchanceCnt++;
            if (comVar.roundCnt >= 9 || marinchanceCnt >= 30 * 25) {
                comVar.roundCnt = 0;
                marinchanceCnt = 0;
                if (marinchanceEndFlg) {
                    bg_imgID = 37;
                    bg_x = 0;
                    bg_x2 = 0;
                    bg_shine_h = 0;
                    bg_w = 168;
                    bg_spd = 1;
                    bg_spfHalf = true;
                    // hosyouFlg is raised under the same cut condition that case 8 of
                    // changeAsetFlag uses.
                    if ((comVar.cutOpenState != 0 || comVar.gameStatus != 0)
                            && comVar.atariCutFlg != 0)
                        comVar.hosyouFlg = true;
                    setAnimeSet(8);
                    // Scene 8's images are freed after the set change.
                    clearImageScene(8);
                }
            }
        }
    }

    /**
     * Queues the sound for any cue of the current set whose frame equals m_animeEndCount,
     * remapping generic numbers by game state; controlSound plays it later in the same tick, and a
     * later cue on the same frame overwrites nextSound.
     */
    public void controlAnimeSound() {
        if (m_nowAnimeSet != 0xFFFF) {
            for (int i = 0; i < ANIMESET_SOUND[m_nowAnimeSet].length; i++) {
                int no = ANIMESET_SOUND[m_nowAnimeSet][i][0];
                if (no == 0xFF)
                    break;
                int cnt = ANIMESET_SOUND[m_nowAnimeSet][i][1];
                if (cnt == -1)
                    break;
                if (cnt == m_animeEndCount) {
                    // Cue 0 only plays when roundNo is 0.
                    if (comVar.roundNo != 0 && no == 0)
                        return;
                    // Outside roundNo 14, cue 1 plays once after marinchanceEndFlg is set and is
                    // turned into cue 0; roundBgmFlag blocks repeats until gameInit clears it.
                    if (comVar.roundNo != 14 && no == 1) {
                        // ラウンド用BGM流している間は繰り返しなし
                        if (marinchanceEndFlg) {
                            if (roundBgmFlag)
                                return;
                            no = 0;
                            roundBgmFlag = true;
                        } else
                            return;
                    }
                    // These combinations stop the scan: cue 1 at roundNo 14 with tranceSouncnt 5
                    // or more, and cue 14 unless lot_saichu is 2 with atariinfo[0][1] still unset.
                    if (comVar.roundNo == 14 && no == 1
                            && comVar.tranceSouncnt >= 5 || no == 14
                            && (comVar.lot_saichu != 2 || comVar.lot_saichu == 2
                                    && comVar.atariinfo[0][1] == 1))
                        break;

                    // Generic cues become variants: 8 or 9 once tranceSouncnt is 5 or more (cues 0
                    // and 2), 6 or 7 for lot_round 1 to 3 or 5 (cues 0 and 1), otherwise 3, 4 or 5
                    // when gameMode is not 1. Example: cue 0 with lot_round 2 and tranceSouncnt 0
                    // queues 6.
                    if (no == 0) {
                        if (comVar.tranceSouncnt >= 5)
                            no = 8;
                        else if (comVar.lot_round >= 1 && comVar.lot_round <= 3
                                || comVar.lot_round == 5)
                            no = 6;
                        else if (comVar.gameMode != 1) {
                            no = 3;
                        }
                    }
                    if (no == 1) {
                        if (comVar.lot_round >= 1 && comVar.lot_round <= 3
                                || comVar.lot_round == 5)
                            no = 7;
                        else if (comVar.gameMode != 1) {
                            no = 4;
                        }
                    }

                    if (no == 2) {
                        if (comVar.tranceSouncnt >= 5) {
                            no = 9;
                        } else if (comVar.gameMode != 1) {
                            no = 5;
                        }
                    }

                    // Cue 12 becomes 13 for an even atariPict without lot_saichu 2, or with
                    // lot_saichu 2 once atariinfo[0][1] is 1.
                    if (no == 12) {
                        if (comVar.atariPict % 2 == 0
                                && comVar.lot_saichu != 2 || comVar.lot_saichu == 2
                                && comVar.atariinfo[0][1] == 1)
                            no = 13;
                    }
                    comVar.nextSound = no;
                    comVar.soundChangeFlg = true;
                }
            }
        }
    }

    /**
     * Maps an image number and load type to a file under that type's folder; types 0 and 1 share
     * the com and round folders, where numbers 0 to 7 and 9 to 17 come from com and the rest, 8
     * included, from round. Any other type returns null.
     */
    public Bitmap loadImage(int no, int[] rgbtable, int loadtype) {
        if (loadtype == 255) {
            return comVar.loadBitmap("android/" + no + ".png", rgbtable);
        } else if (loadtype == 2) {
            if (no == 10) {
                return comVar.loadBitmap("sys/" + no + ".jpg", rgbtable);
            } else {
                return comVar.loadBitmap("sys/" + no + ".png", rgbtable);
            }
        } else if (loadtype == 4) {
            if (no == 0) {
                return comVar
                        .loadBitmap("archives/" + no + ".jpg", rgbtable);
            } else {
                return comVar
                        .loadBitmap("archives/" + no + ".png", rgbtable);
            }
        } else if (loadtype == 0 || loadtype == 1) {
            if (no >= 0 && no <= 7 || no >= 9 && no <= 17) {
                return comVar.loadBitmap("com/" + no + ".png", rgbtable);
            } else {
                return comVar.loadBitmap("round/" + no + ".png", rgbtable);
            }
        } else
            return null;
    }

    public Bitmap loadImage(String name, int[] rgbtable, int loadtype) {
        return comVar.loadBitmap(name + ".png", rgbtable);
    }

    /**
     * Disposes and forgets slot n of images; an empty slot is skipped, so a second call does
     * nothing.
     */
    public void clearimage(int n) {
        if (images[n] != null) {
            comVar.disposeImage(images[n]);
            images[n] = null;
        }
    }

    public void clearimage(int n, int kind) {
        // kind picks the table: 255 comVar.imageAndroid, 2 comVar.imageSys, 0 or 1 this class's
        // images, matching the load types of loadImage; other kinds do nothing.
        if (kind == 255 && comVar.imageAndroid[n] != null) {
            comVar.disposeImage(comVar.imageAndroid[n]);
            comVar.imageAndroid[n] = null;
        }
        if (kind == 2 && comVar.imageSys[n] != null) {
            comVar.disposeImage(comVar.imageSys[n]);
            comVar.imageSys[n] = null;
        }
        if (kind == 0 || kind == 1) {
            clearimage(n);
        }
    }

    public byte[] loadBynary(int resno) {
        // Reads the file dat/r_<resno>.dat through comVar.
        return comVar.loadDataFromFile("dat/r_" + resno + ".dat");
    }

    // ///////////////////////////////////////////////////////////////////////////

    public void moveBall() {
        // Advances up to 30 balls by one point along their recorded paths. ball_buf stores byte
        // pairs, so point k of path p sits at ball_offset[p] + 2k and each byte is doubled, e.g. a
        // stored x of 100 puts the ball at x 200. A ball whose count has reached the path length
        // is retired on the next call by setting its count to -1.
        for (int i = 0; i < 30; i++) {
            if (comVar.ball_count[i] >= 0
                    && comVar.ball_count[i] < comVar.ball_len[comVar.ball_idx[i]]) {
                int ofs = comVar.ball_offset[comVar.ball_idx[i]]
                        + (comVar.ball_count[i] << 1);
                comVar.ball_x[i] = (short) ((comVar.ball_buf[ofs + 0] & 0xff) << 1);
                comVar.ball_y[i] = (short) ((comVar.ball_buf[ofs + 1] & 0xff) << 1);

                comVar.ball_count[i]++;
                // Payouts count in sets 0 to 7 and 11, and in 12 to 19 from chance frame 50, while
                // roundCnt is at most 9: a ball on its final point below y 210 pays 14 with a
                // chance of 170 in 256 (draws above 85), raising roundCnt, which switchAnime tests
                // for 9.
                if ((m_nowAnimeSet >= 0 && m_nowAnimeSet <= 7
                        || m_nowAnimeSet >= 12 && m_nowAnimeSet <= 19
                        && marinchanceCnt >= 50 || m_nowAnimeSet == 11)
                        && comVar.roundCnt <= 9) {
                    if (Math.abs(comVar.random.nextInt()) % 256 > 85) {
                        if (comVar.ball_count[i] == comVar.ball_len[comVar.ball_idx[i]]
                                && comVar.ball_y[i] > 210) {
                            comVar.n_motitama += 14;

                            comVar.n_detama += 14;
                            comVar.roundCnt++;
                            // atariinfo[0][3] becomes the balls gained since gameInit stored
                            // rounddetama.
                            comVar.atariinfo[0][3] = comVar.n_motitama
                                    - comVar.rounddetama;
                        }
                    }
                }
                // Each toplayerinf entry names an iuv row whose rectangle, widened by 3 pixels on
                // every side, is the hit box; a hit marks the entry for drawmiddleparts, moves the
                // ball to the layer in column 1 when it is not negative, and calls inYakumono when
                // column 2 is not -1.
                int len = comVar.toplayerinf.length;
                for (int j = 0; j < len; j++) {
                    int no = comVar.toplayerinf[j][0];
                    if (comVar.ball_x[i] + 3 >= iuv[no][5]
                            && comVar.ball_x[i] - 3 <= iuv[no][5] + iuv[no][3]
                            && comVar.ball_y[i] + 3 >= iuv[no][6]
                            && comVar.ball_y[i] - 3 <= iuv[no][6] + iuv[no][4]) {
                        // Entry 27 only lights for balls on paths 9, 13, 20 and 38, and entry 30
                        // is never left lit.
                        if (comVar.toplayerinf[j][0] != 27
                                /* 星穴 */
                                || comVar.ball_idx[i] == 9 || comVar.ball_idx[i] == 13
                                || comVar.ball_idx[i] == 20
                                || comVar.ball_idx[i] == 38)
                            comVar.toplayerinf[j][4] = 1;
                        if (comVar.toplayerinf[j][0] == 30) {
                            comVar.toplayerinf[j][4] = 0;
                        }

                        if (comVar.toplayerinf[j][1] >= 0)
                            comVar.ball_prio[i] = comVar.toplayerinf[j][1];
                        if (comVar.toplayerinf[j][2] != -1)
                            comVar.inYakumono(i, j);
                    }
                }
                // A ball over a windmill's box sets its speed to 90 and its direction by which
                // half the ball is in: left of centre gives 1, otherwise -1.
                len = comVar.fuusya_num;
                for (int j = 0; j < len; j++) {
                    int no = comVar.fuusyainfo[j][0];
                    if (comVar.ball_x[i] + 3 >= comVar.fuusyainfo[j][2]
                            && comVar.ball_x[i] - 3 <= comVar.fuusyainfo[j][2]
                                    + iuv[no][3]
                            && comVar.ball_y[i] + 3 >= comVar.fuusyainfo[j][3]
                            && comVar.ball_y[i] - 3 <= comVar.fuusyainfo[j][3]
                                    + iuv[no][4]) {
                        comVar.fuusya_vel[j] = 90;
                        if (comVar.ball_x[i] < comVar.fuusyainfo[j][2]
                                + (iuv[no][3] >> 1)) {
                            comVar.fuusya_muki[j] = 1;
                        } else
                            comVar.fuusya_muki[j] = -1;
                    }
                }

            } else {
                comVar.ball_count[i] = -1;
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////
    public void controlSur() {
        // Runs a timed draw in four states held in comVar.n_surstatus with wall-clock deadlines in
        // n_surtime: 0 waits for a stored entry, 1 flashes the display until its deadline and then
        // draws the outcome, 2 holds a hit, and 3 pauses before returning to 0. The state tests
        // are not exclusive, so a state entered in one block is handled by the next block in the
        // same call.
        long countplus;
        if (comVar.n_surstatus == 0 && comVar.n_surhoryuu > 0) {
            // Waits: with kakuJitan non-zero outside animation sets 0 to 19, 5100 ms for the last
            // stored entry and 1500 ms otherwise; else 28500 ms.
            if (comVar.kakuJitan != 0
                    && (m_nowAnimeSet < 0 || m_nowAnimeSet > 19)) {
                if (comVar.n_surhoryuu == 1)
                    countplus = 170 * 30;
                else
                    countplus = 50 * 30;
            } else {
                countplus = 30 * 950;
            }
            comVar.n_surhoryuu--;
            comVar.n_surstatus++;
            comVar.n_surtime = System.currentTimeMillis() + countplus;
        }
        if (comVar.n_surstatus == 1) {
            // The flag picks iuv row 8 or 9 in drawinnerparts.
            if (++comVar.n_surlot_cnt == 3) { // 3フレで表示切り替え
                comVar.n_surlot = !comVar.n_surlot;
                comVar.n_surlot_cnt = 0;
            }
            if (comVar.n_surtime < System.currentTimeMillis()) {
                // A hit has a chance of 149 in 251. In the kakuJitan case it holds 1840 ms and
                // then two more 2440 ms extensions, otherwise a single 200 ms; a miss adds 600 ms
                // to the old deadline and goes to state 3.
                if (Math.abs(comVar.random.nextInt()) % 251 < 149) {
                    if (comVar.kakuJitan != 0
                            && (m_nowAnimeSet < 0 || m_nowAnimeSet > 19)) {
                        comVar.n_surconbo = 2;
                        comVar.n_surtime = System.currentTimeMillis()
                                + 23 * 80;
                    } else {
                        comVar.n_surconbo = 1;
                        comVar.n_surtime = System.currentTimeMillis()
                                + 5 * 40;
                    }
                    comVar.n_surlot = true;
                    comVar.n_surstatus++;
                } else {
                    comVar.n_surlot = false;
                    comVar.n_surtime += 20 * 30;
                    comVar.n_surstatus = 3;
                }
            }
        }
        if (comVar.n_surstatus == 2) {
            if (comVar.kakuJitan != 0
                    && (m_nowAnimeSet < 0 || m_nowAnimeSet > 19)) {
                // n_cpflug shows iuv row 31 in drawinnerparts; in the kakuJitan case it is on only
                // in the last 1840 ms before each deadline.
                if (comVar.n_surtime - System.currentTimeMillis() < 23 * 80) {
                    comVar.n_cpflug = true;
                } else {
                    comVar.n_cpflug = false;
                }
                if (comVar.n_surtime < System.currentTimeMillis()) {
                    if (comVar.n_surconbo > 0) {
                        comVar.n_surconbo--;
                        comVar.n_surtime += 2440;
                    } else {
                        comVar.n_surtime += 20 * 30;
                        comVar.n_surstatus = 3;
                    }
                }
            } else {
                // Otherwise the row stays on for the whole hold.
                comVar.n_cpflug = true;
                if (comVar.n_surtime < System.currentTimeMillis()) {
                    comVar.n_surtime += 20 * 30;
                    comVar.n_surstatus = 3;
                }
            }
        }
        if (comVar.n_surstatus == 3) {
            // State 3 turns the row off and returns to state 0 once its deadline passes.
            comVar.n_cpflug = false;
            if (comVar.n_surtime < System.currentTimeMillis()) {
                comVar.n_surstatus = 0;
                comVar.n_surlot_cnt = 0;
            }
        }
    }

    // =========================================================
    // ====== ランプアニメ制御 ===================================
    public void setLampAnime(int index) {
        // Starts lamp sequence index from its first pair; asking for the sequence already running
        // does nothing, so it is not restarted.
        if (lmp_ano != index) {
            lmp_ano = (byte) index;
            lmp_aidx = 0;
            lmp_patern = lmp_dataanime[index][0];
            lmp_acnt = lmp_dataanime[index][1];
        }
    }

    public void lampAnime() {
        // Counts the current pair's duration down, then moves to the next (pattern, duration)
        // pair, wrapping at the end. Example with pairs {3, 5, 4, 2}: pattern 3 holds while the
        // counter falls from 5 to 0, and the following call switches to pattern 4 with counter 2.
        if (lmp_acnt > 0)
            lmp_acnt--;
        else {
            lmp_aidx += 2;
            if (lmp_aidx >= lmp_dataanime[lmp_ano].length) {
                lmp_aidx = 0;
            }
            lmp_patern = lmp_dataanime[lmp_ano][lmp_aidx + 0];
            lmp_acnt = lmp_dataanime[lmp_ano][lmp_aidx + 1];
        }
    }

    // ------------------------
    public void drawinnerparts(Canvas g) {
        // Draws the table body and its status parts from iuv rows: rows 1 to n_horyuu for stored
        // entries, row 8 or 9 for the n_surlot display, rows 7 and 10 during sets 0 to 19, rows 11
        // and 12 by kakuJitan outside them, row 31 while n_cpflug is on, and rows 13 onward for
        // each entry in n_surhoryuu.
        drawDai(g);
        for (int i = 0; i < comVar.n_horyuu; i++) {
            drawImage(g, images[iuv[i + 1][0]], iuv[i + 1][5], iuv[i + 1][6],
                    iuv[i + 1][1], iuv[i + 1][2], iuv[i + 1][3], iuv[i + 1][4]);
        }
        if (comVar.n_surlot) {
            drawImage(g, images[iuv[8][0]], iuv[8][5], iuv[8][6], iuv[8][1],
                    iuv[8][2], iuv[8][3], iuv[8][4]);
        } else {
            drawImage(g, images[iuv[9][0]], iuv[9][5], iuv[9][6], iuv[9][1],
                    iuv[9][2], iuv[9][3], iuv[9][4]);
        }
        if (m_nowAnimeSet >= 0 && m_nowAnimeSet <= 19) {
            drawImage(g, images[iuv[7][0]], iuv[7][5], iuv[7][6], iuv[7][1],
                    iuv[7][2], iuv[7][3], iuv[7][4]);
            // パチ
            drawImage(g, images[iuv[10][0]], iuv[10][5], iuv[10][6],
                    iuv[10][1], iuv[10][2], iuv[10][3], iuv[10][4]);
		}
		if(comVar.kakuJitan>=1 && (m_nowAnimeSet<0||m_nowAnimeSet>19)){
			drawImage(g,images[iuv[11][0]],iuv[11][5], iuv[11][6], iuv[11][1],iuv[11][2],iuv[11][3],iuv[11][4]);
		}
		if(comVar.kakuJitan==2 && (m_nowAnimeSet<0||m_nowAnimeSet>19)){
			drawImage(g,images[iuv[12][0]],iuv[12][5], iuv[12][6], iuv[12][1],iuv[12][2],iuv[12][3],iuv[12][4]);
        }
        if(comVar.n_cpflug){
            drawImage(g,images[iuv[31][0]],iuv[31][5], iuv[31][6], iuv[31][1],iuv[31][2],iuv[31][3],iuv[31][4]);
        }
		for(int i=0;i<comVar.n_surhoryuu;i++){
			drawImage(g,images[iuv[i+13][0]],iuv[i+13][5], iuv[i+13][6], iuv[i+13][1],iuv[i+13][2],iuv[i+13][3],iuv[i+13][4]);
		}

        // ball_turipball is a bit set; bits 4 and 0x10 draw the ball sprite once at fixed spots
        // and are then cleared, and bits 2 and 8 draw it at two other spots.
        if (comVar.ball_turipball != 0) {
            if ((comVar.ball_turipball & 4) != 0) {
				drawImage(g, images[iuv[0][0]], 126,213, iuv[0][1], iuv[0][2], iuv[0][3], iuv[0][4]);
				comVar.ball_turipball-=4;
			}
			if((comVar.ball_turipball&0x10)!=0){
				drawImage(g, images[iuv[0][0]], 109,213, iuv[0][1], iuv[0][2], iuv[0][3], iuv[0][4]);
				comVar.ball_turipball-=0x10;
			}
			if((comVar.ball_turipball&2)!=0){
				drawImage(g, images[iuv[0][0]], 128,214, iuv[0][1], iuv[0][2], iuv[0][3], iuv[0][4]);
				comVar.ball_turipball+=2;
			}
			if((comVar.ball_turipball&8)!=0){
				drawImage(g, images[iuv[0][0]], 106,212, iuv[0][1], iuv[0][2], iuv[0][3], iuv[0][4]);
				comVar.ball_turipball+=8;
			}
		}
	}

	public void drawDai(Canvas g){
		// Fills the whole 240 by 240 screen with image 0 as the base layer.
		drawImage(g,images[0],0,0,0,0,240,240);
	}

	public void drawBall(Canvas g,int prio){
		// Draws active balls on layer prio only; moveBall moves a ball between layers, and
		// drawGame draws layer 0 before and layer 1 after the middle parts.
		for(int i=0;i<30;i++){
			if(comVar.ball_count[i]>=0 && comVar.ball_prio[i]==prio)
				drawImage(g, images[iuv[0][0]],comVar.ball_x[i],comVar.ball_y[i], iuv[0][1], iuv[0][2],iuv[0][3],iuv[0][4]);
		}
	}

	public void drawmiddleparts(Canvas g){

		// Draws each entry that moveBall marked this frame and clears the mark, so a part stays
		// lit only while a ball keeps touching it.
		int len=comVar.toplayerinf.length;
		for(int i=0;i<len;i++){
			if(comVar.toplayerinf[i][4]==1){
				drawImage(g, images[iuv[comVar.toplayerinf[i][0]][0]],  iuv[comVar.toplayerinf[i][0]][5],iuv[comVar.toplayerinf[i][0]][6],
				           iuv[comVar.toplayerinf[i][0]][1], iuv[comVar.toplayerinf[i][0]][2], iuv[comVar.toplayerinf[i][0]][3],iuv[comVar.toplayerinf[i][0]][4]);
				comVar.toplayerinf[i][4]=0;
			}
		}

	}

	// -------------------------------------------------------
	// ---- 前景 ---------------------------------
	public void drawFrontParts(Canvas g, int f) {
		// Draws windmills whose speed is not negative or whose column 5 is set, or all of them
		// when f is non-zero. The frame comes from the angle: ang >> 6 frames of the part's width
		// are skipped, e.g. angle 130 selects the third frame.
		for (int i = 0; i < comVar.fuusya_num; i++) {
			if (comVar.fuusya_vel[i] >= 0 || comVar.fuusyainfo[i][5] != 0
					|| f != 0) {
				drawImage(g, images[iuv[comVar.fuusyainfo[i][0]][0]],
						comVar.fuusyainfo[i][2], comVar.fuusyainfo[i][3],
							iuv[comVar.fuusyainfo[i][0]][1] + (comVar.fuusya_ang[i] >> 6) * iuv[comVar.fuusyainfo[i][0]][3],
						iuv[comVar.fuusyainfo[i][0]][2],
						iuv[comVar.fuusyainfo[i][0]][3],
						iuv[comVar.fuusyainfo[i][0]][4]);
			}
		}
		// While the handle is shown, a 31-pixel bar is filled shotpower / 8 wide, e.g. 248 fills
		// all 31 pixels.
		if ( comVar.handle_viewcnt > 0) {
			comVar.setColor(g, 0x6666FF);
			comVar.fillRect(g, 200, 226, 33, 6);
			comVar.fillRect(g, 201, 225, 31, 8);
			comVar.setColor(g, 0x660033);
			comVar.fillRect(g, 201, 226, 31, 6);
			comVar.setColor(g, 0xFF0099);
			comVar.fillRect(g, 201, 226, comVar.shotpower>>3, 6);
			comVar.drawImageSame(g, images[4], 381,374, 0,0, 88, 73);
			if( comVar.shotallow == 0 ){
				comVar.drawImageSame(g, images[4], 383, 394, 0,74, 88,42);
			}
		}
	}

	/* ランプアニメ */
	public void drawLampAnime(Canvas g) {
		// Draws every iuv row listed for the current lamp pattern.
		int len = lmp_datapat[lmp_patern].length;
		for (int i = 0; i < len; i++) {
			drawImage(g,
					images[iuv[lmp_datapat[lmp_patern][i]][0]],
					iuv[lmp_datapat[lmp_patern][i]][5],
					iuv[lmp_datapat[lmp_patern][i]][6],
					iuv[lmp_datapat[lmp_patern][i]][1],
					iuv[lmp_datapat[lmp_patern][i]][2],
					iuv[lmp_datapat[lmp_patern][i]][3],
					iuv[lmp_datapat[lmp_patern][i]][4]);
		}
	}

    /**
     * Prepares a round: resets chance and background state, loads the part, palette, animation and
     * lamp tables, loads images chosen by atariPict parity, lot_saichu, gameMode and lot_round,
     * then starts animation set 0. The tables must be in place before setAnimeSet(0), which reads
     * the animation tables and lmp_dataanime. An exception is logged and skips the rest of the
     * setup.
     */
    public void gameInit() {
        try {
            comVar.roundFlg = true;
            marinchanceCnt = 0;
            marinchanceStage = 0;
            marinchanceEndFlg = false;
            roundBgmFlag = false;
            lot_marinChance = 0;
            bg_w = 140;
            bg_spd = 1;
            bg_imgID = 28;
            bg_spfHalf = true;
            bg_shineFlg = true;
            bg_x = 0;
            bg_x2 = 0;
            bg_shine_h = 0;
            iuv=comVar.commonloadint(141);
            paletteData = comVar.commonloadint(135);
            loadAnimeData(128);
            // ランプアニメにあたるもの
            lmp_datapat = comVar.commonloadint(131);
            lmp_dataanime = comVar.commonloadbyte(130);
            // Images 0 to 7 use load type 1, which loadImage treats like 0, so they come from the
            // com folder.
            for (int k = 0; k <= 7; k++) {
                images[k] = loadImage(k, null, 1);
            }
            loadImageScene(0);
			// An even atariPict loads image 22, an odd one image 21; lot_saichu 2 loads 22 and 25
			// either way.
			if( comVar.atariPict%2==0){
				images[22]=loadImage(22,null, 0);
			}
			if( comVar.atariPict%2!=0){
				images[21]=loadImage(21,null, 0);
			}
			if(comVar.lot_saichu == 2){
				images[22]=loadImage(22,null, 0);
				images[25]=loadImage(25,null, 0);

				if( comVar.gameMode == 2){//mode100
					images[56]=loadImage(56,null, 0);
				}
				if( comVar.gameMode == 3){//mode500
					images[58]=loadImage(58,null, 0);
				}
			}
			// モード違い特別鯛マ画像差し替え
			if( comVar.gameMode == 3 && comVar.atariPict%2 != 0){	// mode500,はずれの場合
				// Only gameMode 3 with an odd atariPict draws the chance; elsewhere
				// lot_marinChance stays 0 from the reset above. Slots 107 to 111 get images 61, 62
				// and 64 recoloured with palette rows 4 to 7.
				loadImageScene(2);
				images[107]=loadImage(61,paletteData[4], 0);
				images[108]=loadImage(62,paletteData[5], 0);
				images[109]=loadImage(62,paletteData[6], 0);
				images[110]=loadImage(62,paletteData[7], 0);
				images[111]=loadImage(64,paletteData[5], 0); // 回転用鯛マ

				lot_marinChance = lotMarinChance();

				// Outcome images: 75 for 2 and 3, 76 for 3, 77 for 4, and 78 or 79 by lot_saichu
				// for any outcome above 1.
				if( lot_marinChance == 2 || lot_marinChance == 3 ){
					images[75]=loadImage(75,null,0);
				}
				if( lot_marinChance == 3 ){
					images[76]=loadImage(76,null,0);
				}
				if( lot_marinChance == 4 ){
					images[77]=loadImage(77,null,0);
				}
				if(lot_marinChance>1){
					if(comVar.lot_saichu==2){
						images[78]=loadImage(78,null,0);
					}
					if(comVar.lot_saichu!=2){
						images[79]=loadImage(79,null,0);
					}
				}
			}
			// A lot_round of 6 or more is folded back by 6 and sets tranceSouncnt to 6, which
			// turns on the alternative sound numbers in controlAnimeSound; e.g. 8 becomes 2.
			if( comVar.lot_round>=6){
				comVar.lot_round-=6;
				comVar.tranceSouncnt=6;
			}
			if( comVar.lot_round == 0){
				loadImageScene(1);
			}
			if( comVar.lot_round == 1||comVar.lot_round == 2||comVar.lot_round == 3||comVar.lot_round == 5){
				loadImageScene(5);
			}
			if( comVar.lot_round == 4){
				loadImageScene(4);

				if( comVar.gameMode == 2){
					images[82]=loadImage(82,null,0);
					images[88]=loadImage(88,null,0);
					images[85]=loadImage(85,null,0);
				}
				if( comVar.gameMode == 3){
					images[83]=loadImage(83,null,0);
					images[89]=loadImage(89,null,0);
					images[86]=loadImage(86,null,0);
				}
			}
			// mode100,500とモード別にread
			if(comVar.gameMode!=1){//mode100,500
				// Outside gameMode 1 the source y of objects 219 and 216 moves down one row per
				// mode step, e.g. 23 and 34 for gameMode 2.
				OBJECT[219][2]=23*(comVar.gameMode-1);//[219]扉開閉口

				OBJECT[216][2]=34*(comVar.gameMode-1);


				if(comVar.gameMode==2){//mode100
					if(comVar.lot_round==0){
						images[34]=loadImage(35,null,0);
					}
					images[55]=loadImage(55,null,0);
				}
				if(comVar.gameMode==3){
					if(comVar.lot_round==0){
						images[34]=loadImage(36,null,0);
					}
					images[57]=loadImage(57,null,0);
				}
			}

            // Set 0 starts only after the data and images are in place; slot 15 then shows
            // animation 18 for an even atariPict.
            setAnimeSet(0);
            // OBJECT 68's source x is 11 per atariPict, and OBJECT 74's source y is 17 per
            // atariPict except that 9 maps to 51, e.g. atariPict 3 gives 33 and 51.
            OBJECT[68][1] = 11 * comVar.atariPict;
            if (comVar.atariPict == 9)
                OBJECT[74][2] = 51;
            else
                OBJECT[74][2] = 17 * comVar.atariPict;
            if (comVar.atariPict % 2 == 0) {
                setAnime(15, 18);
            }
            // Stores the starting ball count so moveBall can report the gain in atariinfo[0][3].
            comVar.rounddetama = comVar.n_motitama;
        } catch (Exception e) {
            Trace.e("gameInit error:" + e.toString());
        }
    }

    /**
     * One frame of play. Keys adjust the handle and fire; menu keys only switch comVar.step and
     * skip the rest of the frame, otherwise handle, balls, windmills, the timed draw, animation,
     * lamps and sound run in that order before drawing. Sound has to follow animeAll, which queues
     * it.
     */
    public void game() { // ゲーム処理
        try {
            comVar.keysub();
            if((comVar.key&0x4000)!=0){
                comVar.handlePower(-4);
            }
			if((comVar.key&0x8000)!=0){
                comVar.handlePower(4);
            }
			if((comVar.keyonce&0x10000)!=0){
				comVar.setShotFlg();
			}
			// These keys make the chance choices: in set 12 the current motion of slot 12 decides,
			// object set 0xFF leading to set 14 with stage 0 and 0x100 with stage 1; in set 15
			// after 100 frames the final set depends on lot_saichu.
			if ((comVar.keyonce & 0x800) != 0
					|| (comVar.keyonce & 0x2) != 0) {
				if(m_nowAnimeSet==12 && ANIME[m_animeStatus[12]][m_animeMotion[12]][0]==0xFF){
					setAnimeSet(14);
				}
				if (m_nowAnimeSet == 12 && ANIME[m_animeStatus[12]][m_animeMotion[12]][0] == 0x100) {
					marinchanceStage = 1;
					setAnimeSet(14);
				}
				if (m_nowAnimeSet == 15 && m_animeEndCount >= 100) {
					if (comVar.lot_saichu == 2)
						setAnimeSet(19);
					if (comVar.lot_saichu != 2)
						setAnimeSet(18);
				}
			}
			if ((comVar.keyonce & 0x20000) != 0 || (comVar.keyonce & 0x80000) != 0) {
				// The current step is saved in step[2], and step 4 makes exe run menuInit on the
				// next frame.
				comVar.step[2]=comVar.step[0];
				comVar.step[0]=4;
				comVar.step[1]=0;
			}
			else{
				comVar.touchHandle();
				comVar.moveHandle();
				moveBall(); /* ボール動作 */
				comVar.moveFuusya();
				controlSur();
				animeAll();
				lampAnime();
				controlSound();

				// dg_nowTime is updated at the end of the frame, so this compares against the
				// previous frame's time.
				if(comVar.dg_nowTime-comVar.dg_lastTime>=10*30*1000){//5分
					comVar.setDataToGraph();
					comVar.dg_lastTime = System.currentTimeMillis();
				}
				// Out of balls: gameStatus 1 or 3 refills to 10000000; 0 or 4 gives 500, adds 500
				// to n_motitama_bak, resets the round baseline during a round and calls
				// displayToastThroughHandler; other statuses leave gameover at 1.
				if(comVar.gameover==1){
					if(comVar.gameStatus==1 || comVar.gameStatus==3){
						comVar.n_motitama =10000000;
						comVar.gameover=0;
					}
					else if(comVar.gameStatus==0 || comVar.gameStatus==4){
						Trace.d("n_motitama_bak = " + comVar.n_motitama_bak);
						comVar.n_motitama = 500;
						comVar.n_motitama_bak += 500;
						if(comVar.roundFlg) comVar.rounddetama = comVar.n_motitama;
						comVar.gameover=0;
						mainview.mainAct.displayToastThroughHandler();
					}
				}
				/* 描画リクエスト発行 */
				requestDraw();

				comVar.dg_nowTime = System.currentTimeMillis();
				// commonCnt wraps to 0 after 65535.
				comVar.commonCnt=(comVar.commonCnt+1)&0xffff;
			}

		} catch (Exception e) {
			Trace.e("error:game " + e.toString());
		}
	}

	// Round描画
	public void drawGame(Canvas g) {
		// Layer order matters: window and animation first, then body, lamps, balls on layer 0, lit
		// parts, balls on layer 1, windmills and handle, and the data graph on top; drawflag is
		// cleared so later draws do not force every windmill.
		try {
			drawAnimeAll(g);
			drawinnerparts(g);
			drawLampAnime(g);
			drawBall(g,0);
			drawmiddleparts(g);
			drawBall(g,1);
			drawFrontParts(g,comVar.drawflag);
			comVar.drawDatagraph(g);
			comVar.drawflag=0;
		} catch (Exception e) {
			Trace.e(" drawGame error = " + e.toString());
		}
	}

	// サイクルごとに画像のロード
	public void loadImageScene(int scene) {
		// Loads each listed image that is not yet present, so repeated calls reuse loaded bitmaps;
		// an error stops the rest of the list.
		try {
			for (int i = 0; i < imageID[scene].length; i++) {
				if (images[(imageID[scene][i] & 0xFFFF)] == null) {
					images[(imageID[scene][i]) & 0xFFFF] = loadImage(
									(imageID[scene][i]) & 0xFFFF, null,
									((imageID[scene][i]) & 0x10000) >> 16);
				}
			}
		} catch (Exception e) {
			Trace.e("loadImageScene error = " + e.toString());
		}
	}

	// サイクルごとに画像の削除
	public void clearImageScene(int scene) {
		// Frees every listed image through clearimage, including ones other scenes share, e.g.
		// image 59 appears in scenes 2, 6 and 8.
		for (int i = 0; i < imageID[scene].length; i++) {
			clearimage(imageID[scene][i] & 0xFFFF);
		}
	}

	///////////////////////////////////
	public void appInit() {
		// Creates the 112 image slots that loadImageScene and clearimage index, plus the default
		// background state that gameInit also sets.
		images = new Bitmap[112];
		bg_w = 140;
		bg_spd = 1;
		bg_imgID = 28;
		bg_spfHalf = true;
		bg_shineFlg = true;
	}

	public void init() {
		appInit();
	}

	public void exe() {
		// Dispatches one frame by comVar.step[0]; only step 2 runs this class's game, the other
		// steps call into comVar, and unlisted steps do nothing.
		if (comVar.step[0] == 2)
			game();
		if (comVar.step[0] == 3)
			comVar.gameover();
		if (comVar.step[0] == 4)
			comVar.menuInit();
		if (comVar.step[0] == 5)
			comVar.menu();
		if (comVar.step[0] == 6)
			comVar.dataInit();
		if (comVar.step[0] == 7)
			comVar.data();
		if (comVar.step[0] == 8)
			comVar.save();
		if (comVar.step[0] == 9)
			comVar.quit();
		if (comVar.step[0] == 17)
			comVar.option();
		if (comVar.step[0] == 30)
			comVar.shop();
	}

	public void draw(Canvas g) {
		// Draws by the same step numbers inside a save and restore pair; the canvas is cleared
		// first except in steps 1 and 3, and drawing is clipped to 240 by 240.
		g.save();
        if (comVar.step[0] != 3 && comVar.step[0] != 1) {
            g.drawColor(0, PorterDuff.Mode.CLEAR);
        }

		comVar.setClip(g, 0, 0, 240, 240);
		if (comVar.step[0] == 2)
			drawGame(g);
		if (comVar.step[0] == 3)
			comVar.drawGameover(g);
		if (comVar.step[0] == 5) {
			comVar.drawMenu(g);
		}
		if (comVar.step[0] == 7) {
			comVar.drawdata(g);
		}
		if (comVar.step[0] == 8) {
			comVar.drawSave(g);
		}
		if (comVar.step[0] == 9) {
			comVar.drawQuit(g);
		}
        if (comVar.step[0] == 17) {
            comVar.drawOption(g);
        }
		if (comVar.step[0] == 30) {
			comVar.drawShop(g);
		}
		g.restore();
	}
}
