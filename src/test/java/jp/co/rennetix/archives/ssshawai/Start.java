package jp.co.rennetix.archives.ssshawai;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the program as Android does, under Robolectric: launches MainActivity, runs the frame
 * loop on the main looper for -Dseconds, pressing the keys of -Dkeys ("second:KEY:frames held",
 * comma separated, KEY as in KEYCODE_KEY), and writes what MainView shows to -Dout as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h480dp-mdpi")
public class Start {
    /** Robolectric plays no sound: each cue is taken as two seconds of silence. */
    public static void sound() {
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource ds) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void run() throws Exception {
        sound();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        int frames = (int) (Double.parseDouble(System.getProperty("seconds", "5")) * 30);
        String keys = System.getProperty("keys", "");
        for (int f = 0; f < frames; f++) {
            for (String k : keys.isEmpty() ? new String[0] : keys.split(",")) {
                String[] p = k.trim().split(":");
                int at = (int) (Double.parseDouble(p[0]) * 30);
                int held = p.length > 2 ? Integer.parseInt(p[2]) : 1;
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + p[1]);
                if (f == at) {
                    act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                }
                if (f == at + held) {
                    act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
        MainView view = act.mainView;
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("out", "screen.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: " + view.getWidth() + "x" + view.getHeight() + ", balls "
                + view.independent.comVar.n_motitama + ", written to " + System.getProperty("out"));
    }
}
