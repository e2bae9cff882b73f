package jp.co.rennetix.archives.ssshawai.fanction;

import jp.co.rennetix.archives.ssshawai.DojaPortability;
import jp.co.rennetix.archives.ssshawai.DojaRound;
import jp.co.rennetix.archives.ssshawai.MainView;

/** Holds the two game states and runs one frame of the one that is active. */
public final class Independent {
    public MainView mainview;
    public int bgmplaypos;
    public DojaPortability comVar;
    public DojaRound round;

    public Independent(MainView mainview) {
        this.mainview = mainview;
        comVar = new DojaPortability(this);
        round = new DojaRound(this, comVar);
        round.init();
        comVar.init();
    }

    public void exe() {
        if (comVar.roundFlg)
            round.exe();
        else
            comVar.exe();
    }

    /** Keeps the music's position and stops the sound. */
    public void pause() {
        if (comVar.bgm != null) {
            bgmplaypos = comVar.bgm.getCurrentPosition();
        }
        comVar.stopSE();
        comVar.stopBGM();
    }

    /** The round's controlSound restarts the music at bgmplaypos. */
    public void resume() {
        comVar.reumeflag = true;
    }
}
