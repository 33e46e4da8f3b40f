// Part of the plain stand-in for FreeWheel's ad SDK (see AdManager): one ad request and its slots.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

class AdContext implements IAdContext {

    static final IConstants CONSTANTS = new Constants();

    private final AdManager adManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, ArrayList<IEventListener>> listeners = new HashMap<String, ArrayList<IEventListener>>();
    private final ArrayList<Slot> slots = new ArrayList<Slot>();

    private String profile;
    private String siteSection;
    private String videoAsset;
    private Activity activity;
    private FrameLayout displayBase;

    AdContext(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public IConstants getConstants() {
        return CONSTANTS;
    }

    @Override
    public void setProfile(String profile, String temporalProfile, String videoProfile, String siteProfile) {
        this.profile = profile;
    }

    @Override
    public void setSiteSection(String id, int random, int networkId, int idType, int otherId) {
        this.siteSection = id;
    }

    @Override
    public void setVideoAsset(String id, double duration, String url, int autoPlayType, int random, int networkId, int idType, int otherId, int durationType) {
        this.videoAsset = id;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void registerVideoDisplayBase(FrameLayout displayBase) {
        this.displayBase = displayBase;
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener) {
        if (!listeners.containsKey(eventType))
            listeners.put(eventType, new ArrayList<IEventListener>());
        listeners.get(eventType).add(listener);
    }

    /**
     * Unlike FreeWheel's SDK, which sends the request to the ad server and waits for its answer up
     * to the timeout, this stub ignores the timeout and contacts nothing. It answers from
     * AdManager.adServerAnswer and fails when that answer is null or empty.
     */
    @Override
    public void submitRequest(double timeout) {
        Log.i("FreeWheelSDK", "ad request to " + adManager.server + ", network " + adManager.networkId + ": profile " + profile
                + ", site section " + siteSection + ", video asset " + videoAsset);
        Slot[] answer = AdManager.adServerAnswer;
        boolean success = answer != null && answer.length > 0;
        if (success) {
            for (Slot slot : answer)
                slots.add(new Slot(slot, this));
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(CONSTANTS.INFO_KEY_SUCCESS(), success);
        dispatch(CONSTANTS.EVENT_REQUEST_COMPLETE(), data, 0);
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        for (Slot slot : slots) {
            if (slot.customId.equals(customId))
                return slot;
        }
        return null;
    }

    @Override
    public ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
        ArrayList<ISlot> found = new ArrayList<ISlot>();
        for (Slot slot : slots) {
            if (slot.getTimePositionClass() == timePositionClass)
                found.add(slot);
        }
        return found;
    }

    @Override
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        slots.clear();
    }

    /** Tells the listeners of the event type on the main looper, after the delay. */
    void dispatch(final String eventType, final HashMap<String, Object> data, long delayMillis) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!listeners.containsKey(eventType))
                    return;
                IEvent event = new IEvent() {

                    @Override
                    public String getType() {
                        return eventType;
                    }

                    @Override
                    public HashMap<String, Object> getData() {
                        return data;
                    }
                };
                for (IEventListener listener : new ArrayList<IEventListener>(listeners.get(eventType)))
                    listener.run(event);
            }
        }, delayMillis);
    }
}
