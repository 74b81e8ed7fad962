package window;

import android.view.IWindowSession;

import app.service.SystemServiceHolder;

/**
 * ui 服务
 */
public final class WindowSessionHolder extends SystemServiceHolder<IWindowSession> {}
