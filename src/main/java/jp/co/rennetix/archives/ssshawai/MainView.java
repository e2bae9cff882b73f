/*
 * Shows the 480x480 game bitmap, scaled to fit and centred, and drives the game with a frame
 * callback on the main thread. Key and touch events become bit flags in DojaPortability's key and
 * keypush, which keysub() turns into per-frame presses. Touches are converted to 480 coordinates
 * for the handle and the push-button window.
 */
package jp.co.rennetix.archives.ssshawai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import jp.co.rennetix.archives.ssshawai.fanction.Independent;

/** Shows the 480x480 screen scaled to fit and runs the game at 30 frames a second. */
public class MainView extends View {
    public MainActivity mainAct;
    public Independent independent;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Rect screen = new Rect();
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            independent.exe();
            invalidate();
            // Posted again 33 ms after each frame ends, so frames come at most about 30 times a
            // second.
            handler.postDelayed(this, 33);
        }
    };

    public MainView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        independent = new Independent(this);
    }

    public void start() {
        // Removing first keeps repeated start() calls from running two loops.
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, 33);
    }

    public void stop() {
        handler.removeCallbacks(frame);
    }

    /** The screen bitmap is shown as large as fits, centred. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int s = Math.min(w, h);
        // The largest square that fits: 1080x1920 gives s 1080 and the rectangle 0,420 to
        // 1080,1500.
        screen.set((w - s) / 2, (h - s) / 2, (w + s) / 2, (h + s) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(independent.comVar.gBitmap, null, screen, null);
    }

    /**
     * Maps the handled keys to the game's bits; any other key gives 0.
     */
    static int keyBit(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return 0x4000;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return 0x8000;
        case KeyEvent.KEYCODE_SPACE:
            return 0x10000;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            return 0x800;
        case KeyEvent.KEYCODE_MENU:
            return 0x20000;
        case KeyEvent.KEYCODE_BACK:
            return 0x80000;
        case KeyEvent.KEYCODE_DPAD_UP:
            return DojaPortability.KEY_UP;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return DojaPortability.KEY_DOWN;
        default:
            return 0;
        }
    }

    private void press(int bit) {
        DojaPortability c = independent.comVar;
        // keypush gets the bit only when the key was up, so repeated key-down events from holding
        // it count once.
        if ((c.key & bit) == 0) {
            c.keypush |= bit;
        }
        c.key |= bit;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int bit = keyBit(keyCode);
        if (bit == 0) {
            // Keys the game doesn't use go to the default handling.
            return super.onKeyDown(keyCode, event);
        }
        press(bit);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int bit = keyBit(keyCode);
        if (bit == 0) {
            return super.onKeyUp(keyCode, event);
        }
        // Only the held bit is cleared; a press not yet read stays in keypush.
        independent.comVar.key &= ~bit;
        return true;
    }

    /** A touch is kept in 480 coordinates; one inside the LCD window is the push button (0x2). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DojaPortability c = independent.comVar;
        // max(1) avoids dividing by zero before the first layout.
        int s = Math.max(1, screen.width());
        // With the rectangle at left 0 and 1080 wide, a touch at x 540 becomes 240.
        c.touchX = (int) ((event.getX() - screen.left) * 480 / s);
        c.touchY = (int) ((event.getY() - screen.top) * 480 / s);
        int action = event.getActionMasked();
        c.touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        // This window, 100..380 by 156..324, is the lottery panel drawn by DojaPortability.draw().
        if (action == MotionEvent.ACTION_DOWN && c.touchX >= 100 && c.touchX < 380
                && c.touchY >= 156 && c.touchY < 324) {
            press(0x2);
        }
        // Any action other than down or move also releases the held push bit.
        if (!c.touching) {
            c.key &= ~0x2;
        }
        return true;
    }
}
