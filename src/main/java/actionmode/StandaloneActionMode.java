/*
 * Drives a contextual action mode directly on an ActionBarContextView: title, subtitle, custom
 * view and the title-optional flag are read from and written to that view, while menu events go to
 * the supplied ActionMode.Callback. The mode owns one MenuBuilder whose callback is this object,
 * so item selections reach onActionItemClicked and menu-mode changes re-prepare the menu through
 * invalidate. finish notifies the callback once and ignores later calls.
 */
package actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public final class StandaloneActionMode extends ActionMode implements MenuBuilder.Callback {
    public Context context;
    public ActionBarContextView contextView;
    public ActionMode.Callback callback;
    public WeakReference<View> customViewRef;
    /**
     * Set by the first finish call, so onDestroyActionMode runs at most once per mode.
     */
    public boolean finished;
    public MenuBuilder menu;

    public StandaloneActionMode(final Context context, final ActionBarContextView contextView, final ActionMode.Callback callback) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        (this.menu = new MenuBuilder(contextView.getContext()).setDefaultShowAsAction(1)).setCallback(this);
    }

    @Override
    public final void onMenuModeChange(final MenuBuilder menuBuilder) {
        // Re-runs onPrepareActionMode so the callback can refresh the menu before the overflow
        // menu is shown.
        this.invalidate();
        this.contextView.showOverflowMenu();
    }

    @Override
    public final void finish() {
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.callback.onDestroyActionMode(this);
    }

    @Override
    public final boolean isTitleOptional() {
        return this.contextView.isTitleOptional();
    }

    @Override
    public final void setCustomView(final View view) {
        this.contextView.setCustomView(view);
        // Only a weak reference is kept, so getCustomView may return null once the view is
        // collected; passing null clears the reference.
        this.customViewRef = (view != null) ? new WeakReference<View>(view) : null;
    }

    @Override
    public final void setSubtitle(final int resId) {
        // Resource ids are resolved with the constructor's context before they reach the view.
        final String string = this.context.getString(resId);
        this.contextView.setSubtitle(string);
    }

    @Override
    public final void setTitle(final int resId) {
        final String string = this.context.getString(resId);
        this.contextView.setTitle(string);
    }

    @Override
    public final void setTitleOptionalHint(final boolean value) {
        // Both the base hint and the view's flag are updated, so isTitleOptional, which reads the
        // view, stays in step.
        super.setTitleOptionalHint(value);
        this.contextView.setTitleOptional(value);
    }

    @Override
    public final boolean onMenuItemSelected(final MenuBuilder menuBuilder, final MenuItem menuItem) {
        return this.callback.onActionItemClicked(this, menuItem);
    }

    @Override
    public final View getCustomView() {
        final WeakReference<View> customViewRef = this.customViewRef;
        View view;
        if (customViewRef != null) {
            view = customViewRef.get();
        } else {
            view = null;
        }
        return view;
    }

    @Override
    public final Menu getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        // A new inflater is created on each call, bound to the same context as the menu.
        return new SupportMenuInflater(this.contextView.getContext());
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        // The view is not touched here; the callback is only asked to prepare the shared menu
        // again.
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public final void setSubtitle(final CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public final void setTitle(final CharSequence title) {
        this.contextView.setTitle(title);
    }
}
