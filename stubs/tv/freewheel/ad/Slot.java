// Part of the plain stand-in for FreeWheel's ad SDK (see AdManager): an ad slot of the ad server's
// answer, which plays for its duration on the Android clock.
package tv.freewheel.ad;

import android.os.SystemClock;

import java.util.HashMap;

import tv.freewheel.ad.interfaces.ISlot;

public class Slot implements ISlot {

    final String customId;
    private final int timePositionClass;
    private final double totalDuration;
    private AdContext context;
    private long playStartMillis = -1;

    public Slot(String customId, int timePositionClass, double totalDuration) {
        this.customId = customId;
        this.timePositionClass = timePositionClass;
        this.totalDuration = totalDuration;
    }

    /** The answered slot, as one request's context holds it. */
    Slot(Slot answered, AdContext context) {
        this(answered.customId, answered.timePositionClass, answered.totalDuration);
        this.context = context;
    }

    @Override
    public void preload() {
        context.dispatch(AdContext.CONSTANTS.EVENT_SLOT_PRELOADED(), customIdData(), 0);
    }

    @Override
    public void play() {
        playStartMillis = SystemClock.uptimeMillis();
        context.dispatch(AdContext.CONSTANTS.EVENT_SLOT_ENDED(), customIdData(), (long) (totalDuration * 1000));
    }

    @Override
    public double getPlayheadTime() {
        if (playStartMillis < 0)
            return 0;
        return Math.min(totalDuration, (SystemClock.uptimeMillis() - playStartMillis) / 1000.0);
    }

    @Override
    public double getTotalDuration() {
        return totalDuration;
    }

    @Override
    public int getTimePositionClass() {
        return timePositionClass;
    }

    private HashMap<String, Object> customIdData() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(AdContext.CONSTANTS.INFO_KEY_CUSTOM_ID(), customId);
        return data;
    }
}
