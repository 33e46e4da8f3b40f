// Part of the plain stand-in for FreeWheel's ad SDK (not served; see tv.freewheel.ad.AdManager).
package tv.freewheel.ad.interfaces;

public interface IEventListener {

    void run(IEvent event);
}
