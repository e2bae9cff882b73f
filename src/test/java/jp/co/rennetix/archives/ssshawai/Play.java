/*
 * Drives the program for tests: builds and starts MainActivity, then runs frames, keys and taps by
 * hand, finds error logs and makes fixed random sources.
 */
package jp.co.rennetix.archives.ssshawai;

import android.util.Log;
import android.view.KeyEvent;

import java.util.Random;

import jp.co.rennetix.archives.ssshawai.fanction.Independent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The program started as Android starts it, with frames and keys as a player gives them. */
class Play {
    final ActivityController<MainActivity> controller;
    final MainActivity act;
    final Independent ind;
    final DojaPortability c;
    final DojaRound r;

    Play() {
        // Gives every sound a two-second length first, which Robolectric's player needs in order
        // to prepare.
        Start.sound();
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        ind = act.mainView.independent;
        c = ind.comVar;
        r = ind.round;
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each exe call is one frame, run directly rather than waiting on the main looper.
            ind.exe();
        }
    }

    void key(int code, boolean down) {
        act.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
    }

    /** A key pressed and let go, then one frame. */
    void tap(int code) {
        key(code, true);
        key(code, false);
        frames(1);
    }

    static boolean errorLogged() {
        for (ShadowLog.LogItem li : ShadowLog.getLogsForTag("ssshawai")) {
            if (li.type == Log.ERROR) {
                return true;
            }
        }
        return false;
    }

    /** A Random whose every draw is v. */
    static Random fixed(int v) {
        return new Random() {
            @Override
            public int nextInt() {
                return v;
            }

            @Override
            public int nextInt(int bound) {
                // The remainder keeps the answer within bound: fixed(50) with a bound of 10 gives
                // 0.
                return v % bound;
            }
        };
    }
}
