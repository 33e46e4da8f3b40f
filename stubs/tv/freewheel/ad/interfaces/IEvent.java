// Part of the plain stand-in for FreeWheel's ad SDK (not served; see tv.freewheel.ad.AdManager).
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

public interface IEvent {

    String getType();

    HashMap<String, Object> getData();
}
