package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

/**
 * Single shared instance.
 */
public class HearthstoneCardTabNotifier extends ObserverSupport<HearthstoneCardTabNotifier.DataChangeObserver> {

  public static HearthstoneCardTabNotifier getInstance() {
    return INSTANCE;
  }

  public interface DataChangeObserver {
    void onDataChanged();
  }

  public void notifyObservers() {
    // The list is null-checked before use. Observers are called synchronously on the calling
    // thread.
    List<DataChangeObserver> ods = observers;
    if (ods != null) {
      for (DataChangeObserver observer : ods) {
        observer.onDataChanged();
      }
    }
  }

  private static final HearthstoneCardTabNotifier INSTANCE = new HearthstoneCardTabNotifier();
}
