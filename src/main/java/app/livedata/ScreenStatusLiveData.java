/*
 * Tracks whether the screen is on, as a Boolean that starts false. The constructor builds a filter
 * for screen-on and screen-off broadcasts and a ScreenStateReceiver that maps them to true and
 * false.
 */
package app.livedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.codec.AppContext;
import app.debug.AppUtils;

public final class ScreenStatusLiveData extends BaseLiveData<Boolean> {
  public static ScreenStatusLiveData instance;

  public final Context context;
  public final IntentFilter filter;
  public final ScreenStateReceiver receiver;

  /**
   * Built lazily from AppContext; the receiver sends its updates here rather than to the object
   * that owns it.
   */
  public static ScreenStatusLiveData getInstance() {
    if (instance == null) {
      instance = new ScreenStatusLiveData(AppContext.getContext());
    }
    return instance;
  }

  public ScreenStatusLiveData(Context context) {
    this.context = context;
    this.receiver = new ScreenStateReceiver();
    this.filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    this.filter.addAction(Intent.ACTION_SCREEN_ON);
    initValue2(Boolean.FALSE);
  }

  public static final class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action != null) {
        // Any other action, or a null action, leaves the value unchanged.
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
          AppUtils.logVerbose("ScreenStatusLiveData", "Screen STATE_OFF ");
          getInstance().setValue2(Boolean.FALSE);
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
          AppUtils.logVerbose("ScreenStatusLiveData", "Screen STATE_ON ");
          getInstance().setValue2(Boolean.TRUE);
        }
      }
    }
  }
}
