// Part of the plain stand-in for FreeWheel's ad SDK (not served; see tv.freewheel.ad.AdManager).
package tv.freewheel.ad.interfaces;

public interface IConstants {

    int ID_TYPE_CUSTOM();

    int VIDEO_ASSET_AUTO_PLAY_TYPE_NONE();

    int VIDEO_ASSET_DURATION_TYPE_EXACT();

    int TIME_POSITION_CLASS_PREROLL();

    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_PRELOADED();

    String EVENT_SLOT_ENDED();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_CUSTOM_ID();
}
