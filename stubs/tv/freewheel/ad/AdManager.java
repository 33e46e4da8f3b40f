// Plain stand-in for FreeWheel's ad SDK and its ad server (neither is served, and an ad service
// is not rebuilt): contexts that request ads, slots that preload and play for their duration on
// the Android clock, and their events on the main looper. What the ad server answers is set by
// setAdServerAnswer, which only the README example and the tests call; with nothing set, every
// request fails, as when the server can't be reached.
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {

    static Slot[] adServerAnswer = null;

    String server;
    int networkId;

    public static IAdManager getInstance(Context context) {
        return new AdManager();
    }

    /** The slots that the ad server answers to every request; none: requests fail. */
    public static void setAdServerAnswer(Slot... slots) {
        adServerAnswer = slots;
    }

    @Override
    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext(this);
    }
}
