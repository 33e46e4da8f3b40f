// Part of the plain stand-in for FreeWheel's ad SDK (not served; see tv.freewheel.ad.AdManager).
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;

public interface IAdContext {

    IConstants getConstants();

    void setProfile(String profile, String temporalProfile, String videoProfile, String siteProfile);

    void setSiteSection(String id, int random, int networkId, int idType, int otherId);

    void setVideoAsset(String id, double duration, String url, int autoPlayType, int random, int networkId, int idType, int otherId, int durationType);

    void setActivity(Activity activity);

    void registerVideoDisplayBase(FrameLayout displayBase);

    void addEventListener(String eventType, IEventListener listener);

    void submitRequest(double timeout);

    ISlot getSlotByCustomId(String customId);

    ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    void dispose();
}
