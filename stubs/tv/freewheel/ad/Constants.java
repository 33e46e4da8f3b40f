// Part of the plain stand-in for FreeWheel's ad SDK (see AdManager): its constants.
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IConstants;

public class Constants implements IConstants {

    @Override
    public int ID_TYPE_CUSTOM() {
        return 1;
    }

    @Override
    public int VIDEO_ASSET_AUTO_PLAY_TYPE_NONE() {
        return 0;
    }

    @Override
    public int VIDEO_ASSET_DURATION_TYPE_EXACT() {
        return 0;
    }

    @Override
    public int TIME_POSITION_CLASS_PREROLL() {
        return 1;
    }

    @Override
    public String EVENT_REQUEST_COMPLETE() {
        return "requestComplete";
    }

    @Override
    public String EVENT_SLOT_PRELOADED() {
        return "slotPreloaded";
    }

    @Override
    public String EVENT_SLOT_ENDED() {
        return "slotEnded";
    }

    @Override
    public String INFO_KEY_SUCCESS() {
        return "success";
    }

    @Override
    public String INFO_KEY_CUSTOM_ID() {
        return "customId";
    }
}
