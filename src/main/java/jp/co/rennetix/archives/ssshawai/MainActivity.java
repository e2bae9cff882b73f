/*
 * Hosts MainView and ties its frame loop to the activity's lifecycle: pausing stops the frames and
 * sound, and resuming starts them again.
 */
package jp.co.rennetix.archives.ssshawai;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MainActivity extends Activity {
    public MainView mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = new MainView(this);
        mainView.mainAct = this;
        setContentView(mainView);
        mainView.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The frames stop before the sound is paused.
        mainView.stop();
        mainView.independent.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume flag is set before the frames start, so the first frame already sees it.
        mainView.independent.resume();
        mainView.start();
    }

    /** May be called from any thread. */
    public void displayToastThroughHandler() {
        // The toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this,
                "500 balls were lent.", Toast.LENGTH_SHORT).show());
    }
}
