/*
 * Holds the state that the normal play and the jackpot round share, and runs the normal play one
 * frame at a time. game() reads the keys, moves the handle, balls and fuusya, runs the lottery,
 * and on a hit startJackpot() hands control to the round, which comes back through
 * gameInitRound(). The drawing helpers take 240x240 coordinates and double them onto the 480x480
 * gBitmap. Tables come from big-endian dat/r_N.dat assets and sounds from snd/N.wav through
 * MediaPlayer. step[0] holds the current state (2 play, 3 game over, 4 and up the screens), and
 * init() must run after the round exists because it fills the round's tables.
 */
package jp.co.rennetix.archives.ssshawai;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

import jp.co.rennetix.archives.ssshawai.fanction.Independent;
import jp.co.rennetix.library.Trace;
import stub.billing.Billing;

/**
 * The DoJa layer: drawing, assets, tables, sound and keys, the variables that the normal play
 * and the jackpot round share, the normal play and the screens.
 */
public final class DojaPortability {
    /**
     * The owner of this object; the round and the view are reached through it.
     */
    public Independent independent;
    /**
     * Used for every asset read and for the saved preferences.
     */
    public Context context;

    // ---- drawing: the 240x240 DoJa screen drawn at x2 on a 480x480 bitmap
    public Bitmap gBitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
    /**
     * Everything is drawn into gBitmap through this canvas, and MainView scales gBitmap onto the
     * display.
     */
    public Canvas gCanvas = new Canvas(gBitmap);
    public Paint paint = new Paint();
    {
        // With filtering off, the x2 scaling copies pixels without blending, so edges stay hard.
        paint.setFilterBitmap(false);
    }
    public Bitmap[] imageAndroid = new Bitmap[112];
    public Bitmap[] imageSys = new Bitmap[112];
    /**
     * These two rectangles are reused by each draw call, so no Rect is allocated per frame.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    // ---- state shared with the round
    public int[] step = new int[3];
    public Random random = new Random();
    /**
     * Frame counter kept to 16 bits; draw() derives the spinning digits from it.
     */
    public int commonCnt;
    public int drawflag;
    public boolean roundFlg;
    public int gameMode = 1;
    public int gameStatus;
    public int atariCutFlg;
    public int cutOpenState;
    public int atariPict;
    public int lot_round;
    public int lot_saichu;
    public int kakuJitan;
    /**
     * A single row. [1] and [3] are cleared when a jackpot starts, and gameInitRound() adds the
     * guaranteed payout to [3], which the data screen shows as the last jackpot.
     */
    public int[][] atariinfo = new int[1][4];
    public int roundNo;
    public int roundCnt;
    public int rounddetama;
    public int tranceSouncnt;
    public boolean hosyouFlg;
    /**
     * Balls held and balls lent; both start at 500, and the data graph plots held minus lent.
     */
    public int n_motitama = 500;
    public int n_motitama_bak = 500;
    public int n_detama;
    public int n_kakuhen;
    /**
     * Pending starts, raised up to 4 by inYakumono() and taken one per spin by lottery().
     */
    public int n_horyuu;
    /**
     * Set to 1 by moveHandle() when a shot finds no balls held; game() then switches to state 3.
     */
    public int gameover;

    // ---- through gate and electric tulip
    public int n_surhoryuu;
    public int n_surstatus;
    public long n_surtime;
    public boolean n_surlot;
    public int n_surlot_cnt;
    public int n_surconbo;
    /**
     * Kind 2 parts count a ball only while this is true.
     */
    public boolean n_cpflug;

    // ---- handle and balls
    public int shotpower;
    public int shotallow;
    /**
     * Set to 30 on each handle change and counted down once per frame in moveHandle().
     */
    public int handle_viewcnt;
    public int shotCnt;
    public int touchX;
    public int touchY;
    public boolean touching;
    /**
     * All rows of table 142 laid end to end; ball_offset gives each row's first byte and ball_len
     * is half of its byte count.
     */
    public byte[] ball_buf;
    public int[] ball_offset;
    public int[] ball_len;
    /**
     * Thirty ball slots. A ball_count below zero marks a free slot, and ball_hit has one bit for
     * each toplayerinf part the ball has already met.
     */
    public int[] ball_idx = new int[30];
    public int[] ball_count = new int[30];
    public int[] ball_prio = new int[30];
    public long[] ball_hit = new long[30];
    public short[] ball_x = new short[30];
    public short[] ball_y = new short[30];
    /**
     * inYakumono() ORs in 2 or 8, depending on the side of a kind 2 part that the ball met.
     */
    public int ball_turipball;
    public int[][] toplayerinf;
    public int[][] fuusyainfo;
    public int fuusya_num;
    public int[] fuusya_ang;
    /**
     * A value of -1 means the fuusya is at rest; see moveFuusya().
     */
    public int[] fuusya_vel;
    public int[] fuusya_muki;

    // ---- main lottery: lotStatus 0 stands, 1 spins, 2 shows the result
    public int lotStatus;
    /**
     * Frames left in the current spin or result display.
     */
    public int lotCnt;
    public boolean lotHit;
    public int[] reel = new int[3];
    /**
     * Spins left while kakuJitan is 2; the last one clears kakuJitan.
     */
    public int jitanCnt;

    // ---- data graph
    public long dg_nowTime;
    /**
     * A graph sample is taken once dg_nowTime is at least 300000 ms, that is 5 minutes, past
     * dg_lastTime.
     */
    public long dg_lastTime;
    /**
     * The last 24 balance samples, oldest first; graphNum is how many are filled.
     */
    public int[] graph = new int[24];
    public int graphNum;
    public int n_atari;

    // ---- sound
    public int nowSound = 0xFF;
    public int nextSound = 0xFF;
    public boolean soundChangeFlg;
    /**
     * Set by Independent.resume() so that the round restarts the music.
     */
    public boolean reumeflag;
    public MediaPlayer bgm;
    public MediaPlayer se;
    public int bgmNo = 0xFF;
    /**
     * A player already prepared by loadBGM() for cue loadedNo, waiting for takeLoaded() to hand it
     * over.
     */
    private MediaPlayer loaded;
    private int loadedNo = 0xFF;

    // ---- keys
    public int key;
    public int keyonce;
    public int keypush;

    /**
     * The view must already be set on independent, because the context is taken from it.
     */
    public DojaPortability(Independent independent) {
        this.independent = independent;
        this.context = independent.mainview.getContext();
    }

    /** Loads the normal state's tables and images into the round and starts the normal play. */
    public void init() {
        DojaRound round = independent.round;
        round.iuv = commonloadint(141);
        round.lmp_datapat = commonloadint(131);
        round.lmp_dataanime = commonloadbyte(130);
        round.m_nowAnimeSet = 0xFFFF;
        loadNormalImages();
        // Joins the path rows into one buffer. For rows of 6 and 4 bytes: offsets 0 and 6, lengths
        // 3 and 2, and a 10-byte buffer.
        byte[][] bytes = commonloadbyte(142);
        ball_len = new int[bytes.length];
        ball_offset = new int[bytes.length];
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i++) {
            ball_offset[i] = buf.size();
            ball_len[i] = bytes[i].length >> 1;
            buf.write(bytes[i], 0, bytes[i].length);
        }
        ball_buf = buf.toByteArray();
        // Every ball slot starts free.
        Arrays.fill(ball_count, -1);
        toplayerinf = commonloadint(143);
        fuusyainfo = commonloadint(144);
        fuusya_num = fuusyainfo.length;
        fuusya_ang = new int[fuusya_num];
        fuusya_vel = new int[fuusya_num];
        fuusya_muki = new int[fuusya_num];
        // Every fuusya starts at rest.
        Arrays.fill(fuusya_vel, -1);
        // Both times start at now, so the first graph sample comes five minutes into play.
        dg_nowTime = dg_lastTime = System.currentTimeMillis();
        // A saved game, if any, replaces the defaults set above.
        restore();
        step[0] = 2;
    }

    /**
     * Fills the round's image slots 0..7 with the normal play's images; it runs again when the
     * round ends.
     */
    private void loadNormalImages() {
        for (int k = 0; k <= 7; k++) {
            independent.round.images[k] = independent.round.loadImage(k, null, 1);
        }
    }

    // =========================================================
    // drawing
    public void drawImageEx(Canvas g, Bitmap img, int dx, int dy, int dw, int dh, int sx,
            int sy, int sw, int sh, Paint p) {
        // The source is in bitmap pixels and the destination in 240 coordinates, doubled; dx 10
        // and dw 20 give a destination from 20 to 60.
        srcRect.set(sx, sy, sx + sw, sy + sh);
        dstRect.set(dx * 2, dy * 2, (dx + dw) * 2, (dy + dh) * 2);
        g.drawBitmap(img, srcRect, dstRect, p);
    }

    /**
     * Nothing is scaled here: the destination is in 480 coordinates and the source size is used as
     * is.
     */
    public void drawImageSame(Canvas g, Bitmap img, int dx, int dy, int sx, int sy, int w, int h) {
        srcRect.set(sx, sy, sx + w, sy + h);
        dstRect.set(dx, dy, dx + w, dy + h);
        g.drawBitmap(img, srcRect, dstRect, paint);
    }

    public void setColor(Canvas g, int rgb) {
        // Alpha is forced to opaque. The colour lives in the shared paint, so it holds for later
        // fillRect and drawString calls.
        paint.setColor(0xFF000000 | rgb);
    }

    public void fillRect(Canvas g, int x, int y, int w, int h) {
        g.drawRect(x * 2, y * 2, (x + w) * 2, (y + h) * 2, paint);
    }

    /** Like DoJa's setClip, this replaces the clip instead of narrowing it. */
    public void setClip(Canvas g, int x, int y, int w, int h) {
        // Going back to save count 1 drops the clip of any earlier call; the new save lets the
        // next call drop this one. The caller must hold no saves of its own on g.
        g.restoreToCount(1);
        g.save();
        g.clipRect(x * 2, y * 2, (x + w) * 2, (y + h) * 2);
    }

    public void drawString(Canvas g, String s, int x, int y) {
        // The size is in bitmap pixels and y is the text's baseline.
        paint.setTextSize(22);
        g.drawText(s, x * 2, y * 2, paint);
    }

    // =========================================================
    // assets and tables
    public Bitmap loadBitmap(String path, int[] rgbtable) {
        // rgbtable holds pairs (from, to). Each pixel takes the first matching pair, and an odd
        // last entry is ignored; {A, B} turns every pixel of colour A into B. Any exception,
        // including a bitmap that failed to decode, gives null.
        try (InputStream in = context.getAssets().open(path)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (rgbtable == null) {
                return b;
            }
            Bitmap c = b.copy(Bitmap.Config.ARGB_8888, true);
            // The mutable copy takes the place of the decoded bitmap, so that one is freed.
            b.recycle();
            int w = c.getWidth(), h = c.getHeight();
            int[] px = new int[w * h];
            c.getPixels(px, 0, w, 0, 0, w, h);
            for (int k = 0; k < px.length; k++) {
                for (int t = 0; t + 1 < rgbtable.length; t += 2) {
                    if (px[k] == rgbtable[t]) {
                        px[k] = rgbtable[t + 1];
                        break;
                    }
                }
            }
            c.setPixels(px, 0, w, 0, 0, w, h);
            return c;
        } catch (Exception e) {
            Trace.e("loadBitmap " + path + " " + e);
            return null;
        }
    }

    public void disposeImage(Bitmap img) {
        // The bitmap can't be drawn after this.
        img.recycle();
    }

    public byte[] loadDataFromFile(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads in 4 KB pieces until the end of the stream; on any exception the result is
            // null.
            for (int n; (n = in.read(b)) > 0;) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Trace.e("loadDataFromFile " + path + " " + e);
            return null;
        }
    }

    /** dat/r_no.dat: a 16-bit row count, then per row a 16-bit length and that many 32-bit ints. */
    public int[][] commonloadint(int no) {
        byte[] d = loadDataFromFile("dat/r_" + no + ".dat");
        int[][] t = new int[u16(d, 0)][];
        int pos = 2;
        for (int i = 0; i < t.length; i++) {
            t[i] = new int[u16(d, pos)];
            pos += 2;
            for (int j = 0; j < t[i].length; j++, pos += 4) {
                t[i][j] = (u16(d, pos) << 16) | u16(d, pos + 2);
            }
        }
        return t;
    }

    /** As commonloadint, with bytes in the rows. */
    public byte[][] commonloadbyte(int no) {
        // The bytes 00 01 00 03 0A 0B 0C give one row {0x0A, 0x0B, 0x0C}.
        byte[] d = loadDataFromFile("dat/r_" + no + ".dat");
        byte[][] t = new byte[u16(d, 0)][];
        int pos = 2;
        for (int i = 0; i < t.length; i++) {
            t[i] = new byte[u16(d, pos)];
            System.arraycopy(d, pos + 2, t[i], 0, t[i].length);
            pos += 2 + t[i].length;
        }
        return t;
    }

    private static int u16(byte[] d, int pos) {
        // An unsigned big-endian 16-bit value, 0..65535.
        return ((d[pos] & 0xFF) << 8) | (d[pos + 1] & 0xFF);
    }

    // =========================================================
    // sound: cue no is snd/no.wav
    private MediaPlayer createPlayer(int no) {
        // openFd works only on assets stored uncompressed; any failure is logged and gives null.
        // The player is prepared at once, so start() can follow directly.
        try (AssetFileDescriptor fd = context.getAssets().openFd("snd/" + no + ".wav")) {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mp.prepare();
            return mp;
        } catch (Exception e) {
            Trace.e("sound " + no + " " + e);
            return null;
        }
    }

    /** Prepares cue next; the cue now is left to its player. */
    public void loadBGM(int now, int next) {
        // Only one player is kept prepared; an earlier one that was never used is released.
        if (loaded != null) {
            loaded.release();
        }
        loaded = createPlayer(next);
        loadedNo = next;
    }

    private MediaPlayer takeLoaded(int no) {
        // A matching prepared player is handed over and forgotten here, so a later loadBGM() won't
        // release it. Any other cue gets a new player, and the caller owns the result.
        MediaPlayer mp = loadedNo == no ? loaded : createPlayer(no);
        if (loadedNo == no) {
            loaded = null;
            loadedNo = 0xFF;
        }
        return mp;
    }

    public void playbgm(int no) {
        // Only one music player exists. bgmNo is kept even if the player could not be made, so
        // restartBGM() still knows the cue.
        stopBGM();
        bgm = takeLoaded(no);
        bgmNo = no;
        if (bgm != null) {
            bgm.setLooping(true);
            bgm.start();
        }
    }

    public void playSE(int no) {
        // A new effect stops the one playing; effects can also use the player prepared by
        // loadBGM().
        stopSE();
        se = takeLoaded(no);
        if (se != null) {
            se.start();
        }
    }

    public void stopBGM() {
        if (bgm != null) {
            bgm.release();
            // Cleared after release so that later calls never touch a released player.
            bgm = null;
        }
    }

    public void stopSE() {
        if (se != null) {
            se.release();
            se = null;
        }
    }

    /** Starts the last music cue again at ms. */
    public void restartBGM(int ms) {
        // With no cue played, there is nothing to restart.
        if (bgmNo == 0xFF) {
            return;
        }
        playbgm(bgmNo);
        if (bgm != null) {
            bgm.seekTo(ms);
        }
    }

    // =========================================================
    // keys
    public void keysub() {
        // Each state handler calls this once per frame, so a press shows in keyonce for exactly
        // one frame.
        keyonce = keypush;
        keypush = 0;
    }

    // =========================================================
    // normal play
    public void exe() {
        // Only state 2 runs here; every other state, the screens included, goes to the round's
        // exe().
        if (step[0] == 2) {
            game();
        } else {
            independent.round.exe();
        }
    }

    public void game() {
        DojaRound round = independent.round;
        try {
            keysub();
            // Left and right are read from the held bits, so the power moves by 4 on every frame
            // the key stays down.
            if ((key & 0x4000) != 0) {
                handlePower(-4);
            }
            if ((key & 0x8000) != 0) {
                handlePower(4);
            }
            if ((keyonce & 0x10000) != 0) {
                setShotFlg();
            }
            // MENU or BACK opens the menu with the cursor at the top and remembers this state for
            // BACK; the return skips the rest of the frame.
            if ((keyonce & 0x20000) != 0 || (keyonce & 0x80000) != 0) {
                step[2] = step[0];
                step[0] = 4;
                step[1] = 0;
                return;
            }
            // The handle is read before moveHandle(), so a touch sets the power of a ball fired on
            // the same frame.
            touchHandle();
            moveHandle();
            round.moveBall();
            moveFuusya();
            round.controlSur();
            lottery();
            round.lampAnime();
            round.controlSound();
            // dg_nowTime was set at the end of the previous frame.
            if (dg_nowTime - dg_lastTime >= 10 * 30 * 1000) {
                setDataToGraph();
                dg_lastTime = System.currentTimeMillis();
            }
            round.requestDraw();
            if (gameover == 1) {
                step[0] = 3;
            }
            dg_nowTime = System.currentTimeMillis();
            // Wraps at 16 bits: 65535 goes to 0.
            commonCnt = (commonCnt + 1) & 0xffff;
        } catch (Exception e) {
            // An exception ends this frame early; the next frame runs as usual.
            Trace.e("error:comVar.game " + e);
        }
    }

    public void draw(Canvas g) {
        independent.round.draw(g);
        if (step[0] == 2) {
            setColor(g, 0x101830);
            // The lottery panel, 140x84 at 50,78, covers 100..380 by 156..324 on the bitmap, the
            // same window that MainView reads as the push button.
            fillRect(g, 50, 78, 140, 84);
            setColor(g, lotStatus == 2 && lotHit ? 0xFF3333 : 0xFFFFFF);
            paint.setTextSize(96);
            for (int k = 0; k < 3; k++) {
                // While spinning, each digit follows commonCnt, 3 apart per reel: commonCnt 47
                // shows 7, 0, 3.
                int n = lotStatus == 1 ? (commonCnt + k * 3) % 10 : reel[k];
                // The text is placed in bitmap coordinates (x 130, 220, 310, baseline 272), not
                // doubled.
                g.drawText(String.valueOf(n), 130 + k * 90, 272, paint);
            }
        }
    }

    /** The main lottery: a start hold spins the reels; a hit starts the jackpot round. */
    public void lottery() {
        if (lotStatus == 0) {
            if (n_horyuu > 0) {
                // A spin lasts 30 frames when all 4 holds are full or kakuJitan is set, otherwise
                // 90; the check comes before the hold is taken.
                lotCnt = n_horyuu == 4 || kakuJitan != 0 ? 30 : 90;
                n_horyuu--;
                // The result is decided here, at the start: 1 in 10 while kakuJitan is 1,
                // otherwise 1 in 100. The reels only show it later.
                lotHit = random.nextInt(kakuJitan == 1 ? 10 : 100) == 0;
                lotStatus = 1;
                // In state 2, each spin uses up one of the jitanCnt spins.
                if (kakuJitan == 2 && --jitanCnt <= 0) {
                    kakuJitan = 0;
                }
            }
        } else if (--lotCnt <= 0) {
            if (lotStatus == 1) {
                for (int k = 0; k < 3; k++) {
                    reel[k] = random.nextInt(10);
                }
                // A hit copies reel 0 to the others, and that digit becomes atariPict. A miss that
                // rolled three of a kind has its third digit raised: 5,5,5 becomes 5,5,6 and 9,9,9
                // becomes 9,9,0.
                if (lotHit) {
                    atariPict = reel[0];
                    reel[1] = reel[2] = atariPict;
                } else if (reel[0] == reel[1] && reel[1] == reel[2]) {
                    reel[2] = (reel[2] + 1) % 10;
                }
                lotStatus = 2;
                // The result stays on screen for 30 frames; after that a hit starts the jackpot.
                lotCnt = 30;
            } else {
                lotStatus = 0;
                if (lotHit) {
                    startJackpot();
                }
            }
        }
    }

    public void startJackpot() {
        // lot_round is 0..11. lot_saichu becomes 2 with a 1 in 3 chance, and only when atariPict
        // is odd.
        lot_round = random.nextInt(12);
        lot_saichu = atariPict % 2 != 0 && random.nextInt(3) == 0 ? 2 : 0;
        roundNo = 0;
        roundCnt = 0;
        atariinfo[0][1] = 0;
        atariinfo[0][3] = 0;
        // The round counters are cleared before the round's gameInit() runs.
        independent.round.gameInit();
    }

    /** Back from the round to the normal play. */
    public void gameInitRound() {
        roundFlg = false;
        stopSE();
        stopBGM();
        nowSound = 0xFF;
        bgmNo = 0xFF;
        // The normal images go back into the round's slots.
        loadNormalImages();
        if (hosyouFlg) {
            // Pays 9 * 14 = 126 balls for each round short of 15: roundNo 10 gives 5 * 126 = 630,
            // and roundNo 15 or more gives nothing.
            int pay = Math.max(0, 15 - roundNo) * 9 * 14;
            n_motitama += pay;
            n_detama += pay;
            atariinfo[0][3] += pay;
            hosyouFlg = false;
        }
        if (kakuJitan == 2) {
            // State 2 gives 100 spins.
            jitanCnt = 100;
        }
    }

    // ---- handle
    public void handlePower(int d) {
        // 246 + 4 is held at 248, and 2 - 4 at 0.
        shotpower = Math.max(0, Math.min(248, shotpower + d));
        handle_viewcnt = 30;
    }

    public void setShotFlg() {
        shotallow = shotallow == 0 ? 1 : 0;
        handle_viewcnt = 30;
    }

    /** A touch held on the handle (88x73 at 381,374 of the 480 bitmap) sets the power. */
    public void touchHandle() {
        // Only x counts: 381 gives 0, 468 gives 248 and 424 gives 43 * 248 / 87 = 122.
        if (touching && touchX >= 381 && touchX < 381 + 88 && touchY >= 374
                && touchY < 374 + 73) {
            shotpower = (touchX - 381) * 248 / 87;
            handle_viewcnt = 30;
        }
    }

    public void moveHandle() {
        if (handle_viewcnt > 0) {
            handle_viewcnt--;
        }
        // The counter only runs while firing is on and reaches 6 once every 6 frames, so a ball
        // leaves every 6th frame.
        if (shotallow == 0 || ++shotCnt < 6) {
            return;
        }
        shotCnt = 0;
        // Running out is noticed only when a shot is due.
        if (n_motitama <= 0) {
            gameover = 1;
            return;
        }
        // A ball takes the first free slot. With all 30 slots busy, no ball is fired and none is
        // charged.
        for (int i = 0; i < 30; i++) {
            if (ball_count[i] < 0) {
                n_motitama--;
                // The power picks a path, plus -1..+1 of jitter, clamped to the table. With 20
                // paths and power 124: 124 * 19 / 248 = 9, so path 8, 9 or 10.
                int p = shotpower * (ball_len.length - 1) / 248 + random.nextInt(3) - 1;
                ball_idx[i] = Math.max(0, Math.min(ball_len.length - 1, p));
                ball_count[i] = 0;
                ball_prio[i] = 0;
                ball_hit[i] = 0;
                break;
            }
        }
    }

    // ---- board
    /** Ball i meets part j of toplayerinf; each ball counts once per part. */
    public void inYakumono(int i, int j) {
        int kind = toplayerinf[j][2];
        // The bit for part j keeps a ball from counting twice on the same part. Kind 2 parts count
        // nothing while n_cpflug is false.
        if ((ball_hit[i] & (1L << j)) != 0 || kind == 2 && !n_cpflug) {
            return;
        }
        ball_hit[i] |= 1L << j;
        // Every counted part pays toplayerinf[j][3] balls, to both the balls held and the balls
        // paid.
        n_motitama += toplayerinf[j][3];
        n_detama += toplayerinf[j][3];
        // Kind 1 adds a gate hold and returns before the ball's counter is touched.
        if (kind == 1) {
            if (n_surhoryuu < 4) {
                n_surhoryuu++;
            }
            return;
        }
        if ((kind == 0 || kind == 2) && n_horyuu < 4) {
            n_horyuu++;
        }
        if (kind == 2) {
            int[] part = independent.round.iuv[toplayerinf[j][0]];
            // Bit 2 if the ball is at or right of the part's centre (part[5] plus half of
            // part[3]), bit 8 if it is left of it.
            ball_turipball |= ball_x[i] >= part[5] + (part[3] >> 1) ? 2 : 8;
        }
        ball_count[i] = ball_len[ball_idx[i]];
    }

    public void moveFuusya() {
        for (int j = 0; j < fuusya_num; j++) {
            if (fuusya_vel[j] >= 0) {
                // The angle runs over fuusyainfo[j][1] * 64 steps. With 256 steps, angle 250,
                // direction 1 and speed 40, it moves 10 and wraps to 4.
                int max = fuusyainfo[j][1] << 6;
                // Adding max before the second modulo keeps the angle non-negative when the
                // direction is negative.
                fuusya_ang[j] = ((fuusya_ang[j] + fuusya_muki[j] * (fuusya_vel[j] >> 2)) % max
                        + max) % max;
                // Speed falls by 3 per frame, and once it is 3 or less the fuusya stops.
                fuusya_vel[j] = fuusya_vel[j] > 3 ? fuusya_vel[j] - 3 : -1;
            }
        }
    }

    // ---- game over
    public void gameover() {
        keysub();
        // The push, Enter or the touch window, continues the game. gameStatus 1 or 3 refills to
        // 10000000 without a loan; otherwise 500 balls are lent, counted in n_motitama_bak and
        // shown in a toast.
        if ((keyonce & 0x802) != 0) {
            if (gameStatus == 1 || gameStatus == 3) {
                n_motitama = 10000000;
            } else {
                n_motitama = 500;
                n_motitama_bak += 500;
                independent.mainview.mainAct.displayToastThroughHandler();
            }
            gameover = 0;
            step[0] = 2;
        }
        independent.round.requestDraw();
    }

    public void drawGameover(Canvas g) {
        panel(g, 40, 90, 160, 60);
        drawString(g, "GAME OVER", 80, 112);
        drawString(g, "Push to borrow 500 balls", 50, 136);
    }

    /** A plain panel for the screens; the text colour is set after it. */
    public void panel(Canvas g, int x, int y, int w, int h) {
        setColor(g, 0x202050);
        fillRect(g, x, y, w, h);
        setColor(g, 0xFFFFFF);
    }

    // ---- data graph
    public void setDataToGraph() {
        // When all 24 entries are full, the oldest is dropped and the rest move down one.
        if (graphNum == graph.length) {
            System.arraycopy(graph, 1, graph, 0, graph.length - 1);
            graphNum--;
        }
        // Stores the net balance: 1200 held and 1000 lent give 200.
        graph[graphNum++] = n_motitama - n_motitama_bak;
    }

    public void datagrafEnd() {
        // Counts one jackpot and takes a graph sample at once.
        n_atari++;
        setDataToGraph();
    }

    /** The balance history as a line graph in the board's top left corner (2..42, 2..26). */
    public void drawDatagraph(Canvas g) {
        setColor(g, 0x000000);
        fillRect(g, 2, 2, 40, 24);
        // Starting at 1 avoids dividing by zero when every sample is 0.
        int max = 1;
        for (int i = 0; i < graphNum; i++) {
            max = Math.max(max, Math.abs(graph[i]));
        }
        setColor(g, 0x00FF00);
        for (int i = 1; i < graphNum; i++) {
            // The largest absolute value spans 22 pixels: with samples 100 and -50, 100 is drawn
            // at y 6 and -50 at y 39. The points are in bitmap coordinates, 72/23 pixels apart
            // from x 8.
            g.drawLine(8 + (i - 1) * 72f / (graph.length - 1), 28 - graph[i - 1] * 22f / max,
                    8 + i * 72f / (graph.length - 1), 28 - graph[i] * 22f / max, paint);
        }
    }

    // =========================================================
    // screens: up and down move the cursor in step[1], the push selects, BACK goes back
    public static final int KEY_UP = 0x1000;
    public static final int KEY_DOWN = 0x2000;
    private static final String[] MENU = {"Data", "Save", "Options", "Shop", "Quit"};
    /**
     * The state that each MENU entry leads to, in the same order.
     */
    private static final int[] MENU_STEP = {6, 8, 17, 30, 9};
    /**
     * Indexed by gameMode - 1, so gameMode runs 1..3.
     */
    private static final String[] MODE = {"Normal", "100", "500"};
    public String shopMessage = "";

    /** Reads the keys of a screen and keeps the cursor within n items; true on the push. */
    private boolean screenKeys(int n) {
        keysub();
        if ((keyonce & KEY_UP) != 0 && step[1] > 0) {
            step[1]--;
        }
        if ((keyonce & KEY_DOWN) != 0 && step[1] < n - 1) {
            step[1]++;
        }
        // 0x802 is Enter or the centre key (0x800) together with the touch window (0x2).
        return (keyonce & 0x802) != 0;
    }

    private boolean back() {
        // Reads keyonce as set by the preceding screenKeys() or keysub(), so it must be called
        // after one of them.
        return (keyonce & 0x80000) != 0;
    }

    private void toMenu() {
        // The same state that game() sets to open the menu.
        step[0] = 4;
    }

    private void drawItems(Canvas g, String title, String[] items) {
        panel(g, 20, 40, 200, 160);
        drawString(g, title, 50, 64);
        for (int i = 0; i < items.length; i++) {
            // The row equal to step[1] gets the cursor mark.
            drawString(g, (step[1] == i ? "> " : "   ") + items[i], 50, 90 + i * 20);
        }
    }

    public void menuInit() {
        // The cursor starts at the top.
        step[1] = 0;
        step[0] = 5;
        independent.round.requestDraw();
    }

    public void menu() {
        if (screenKeys(MENU.length)) {
            // The push opens the entry under the cursor: Data 6, Save 8, Options 17, Shop 30, Quit
            // 9.
            step[0] = MENU_STEP[step[1]];
            step[1] = 0;
            shopMessage = "";
        } else if (back()) {
            // BACK returns to the state that game() saved.
            step[0] = step[2];
        }
        independent.round.requestDraw();
    }

    public void drawMenu(Canvas g) {
        drawItems(g, "MENU", MENU);
    }

    public void dataInit() {
        step[0] = 7;
        independent.round.requestDraw();
    }

    public void data() {
        // With one item the cursor stays at 0; the push or BACK leaves.
        if (screenKeys(1) || back()) {
            toMenu();
        }
        independent.round.requestDraw();
    }

    public void drawdata(Canvas g) {
        drawItems(g, "DATA", new String[] {"Balls held " + n_motitama,
                "Balls lent " + n_motitama_bak, "Balls paid " + n_detama,
                "Jackpots " + n_atari, "Kakuhen " + n_kakuhen,
                "Last jackpot " + atariinfo[0][3]});
        drawDatagraph(g);
    }

    public void save() {
        keysub();
        // The menu enters with step[1] at 0, so each visit saves once on its first frame. The
        // graph is stored as text like "200,-50". apply() writes in the background.
        if (step[1] == 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < graphNum; i++) {
                sb.append(i == 0 ? "" : ",").append(graph[i]);
            }
            context.getSharedPreferences("save", Context.MODE_PRIVATE).edit()
                    .putInt("motitama", n_motitama).putInt("motitama_bak", n_motitama_bak)
                    .putInt("detama", n_detama).putInt("atari", n_atari)
                    .putInt("kakuhen", n_kakuhen).putString("graph", sb.toString())
                    .putInt("gameMode", gameMode).putInt("atariCutFlg", atariCutFlg)
                    .putInt("cutOpenState", cutOpenState).putInt("gameStatus", gameStatus)
                    .apply();
            // From then on the screen only waits for the push or BACK.
            step[1] = 1;
        } else if ((keyonce & 0x802) != 0 || back()) {
            toMenu();
        }
        independent.round.requestDraw();
    }

    public void drawSave(Canvas g) {
        drawItems(g, "SAVE", new String[] {"The game was saved."});
    }

    /** Reads back what save() wrote; a new start continues from it. */
    public void restore() {
        SharedPreferences p = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        // With no saved motitama there is no save, and the defaults stay.
        if (!p.contains("motitama")) {
            return;
        }
        n_motitama = p.getInt("motitama", 500);
        n_motitama_bak = p.getInt("motitama_bak", 500);
        n_detama = p.getInt("detama", 0);
        n_atari = p.getInt("atari", 0);
        n_kakuhen = p.getInt("kakuhen", 0);
        gameMode = p.getInt("gameMode", 1);
        atariCutFlg = p.getInt("atariCutFlg", 0);
        cutOpenState = p.getInt("cutOpenState", 0);
        gameStatus = p.getInt("gameStatus", 0);
        graphNum = 0;
        for (String v : p.getString("graph", "").split(",")) {
            // An empty stored graph splits into a single empty string, which is skipped here.
            if (!v.isEmpty()) {
                graph[graphNum++] = Integer.parseInt(v);
            }
        }
    }

    public void quit() {
        if (screenKeys(2)) {
            if (step[1] == 0) {
                // Yes closes the activity; No goes back to the menu.
                independent.mainview.mainAct.finish();
            } else {
                toMenu();
            }
        } else if (back()) {
            toMenu();
        }
        independent.round.requestDraw();
    }

    public void drawQuit(Canvas g) {
        drawItems(g, "QUIT?", new String[] {"Yes", "No"});
    }

    private boolean cutOpen() {
        // The cut setting can be changed once it is bought, or while gameStatus is not 0.
        return cutOpenState != 0 || gameStatus != 0;
    }

    public void option() {
        if (screenKeys(2)) {
            if (step[1] == 0) {
                // Cycles 1, 2, 3 and back: 3 % 3 + 1 = 1.
                gameMode = gameMode % 3 + 1;
            } else if (cutOpen()) {
                // Without the cut bought, pressing this row does nothing.
                atariCutFlg = atariCutFlg == 0 ? 1 : 0;
            }
        } else if (back()) {
            toMenu();
        }
        independent.round.requestDraw();
    }

    public void drawOption(Canvas g) {
        drawItems(g, "OPTIONS", new String[] {"Mode " + MODE[gameMode - 1],
                "Jackpot cut " + (!cutOpen() ? "closed" : atariCutFlg != 0 ? "on" : "off")});
    }

    public void shop() {
        if (screenKeys(2)) {
            // Row 0 buys the cut and row 1 the unlimited balls. gameStatus 1 makes gameover()
            // refill to 10000000.
            boolean paid = Billing.purchase(step[1] == 0 ? "jackpot_cut" : "unlimited_balls");
            if (paid && step[1] == 0) {
                cutOpenState = 1;
            }
            if (paid && step[1] == 1) {
                gameStatus = 1;
            }
            shopMessage = paid ? "Purchased." : "The purchase did not go through.";
        } else if (back()) {
            toMenu();
        }
        independent.round.requestDraw();
    }

    public void drawShop(Canvas g) {
        // The empty row leaves a gap above the result message.
        drawItems(g, "SHOP", new String[] {"Jackpot cut", "Unlimited balls", "", shopMessage});
    }
}
