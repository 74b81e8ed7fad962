/*
 * Shows a statement screen whose text is built in onCreate from string resources, under a toolbar
 * that acts as the action bar and closes through StatementCloseListener. isSettingOpen is read
 * from the launching intent and, on tablets, decides whether wide text margins are applied at
 * creation and after each configuration change. Configuration changes also reload the toolbar's
 * colors, icons and popup background from the current theme. All view lookups go through a
 * per-activity cache.
 */
package com.oplus.onet.ui.setting

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.codec.IoUtils
import app.debug.AppUtils
import app.resources.AttrResources
import app.resources.StyleableResources
import app.util3.CommonUtils
import com.coui.appcompat.toolbar.COUIActionMenuView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.onet.R
import menu.ActionMenuState
import sdk.ONetSdkInitializer
import setting.strength.StatementCloseListener
import style.ActivityStyleUtils

class StatementActivity : AppCompatActivity() {

    /**
     * Only non-null lookups are stored, so an id missing from the layout is searched again on
     * every call.
     */
    val viewCache: MutableMap<Int, View?> = mutableMapOf()
    var isSettingOpen: Boolean = false

    @SuppressLint("NewApi")
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.logDebug(TAG, "onConfigurationChanged")
        // Margins depend on orientation, so they are recomputed here, but only on tablets with
        // isSettingOpen true.
        if (CommonUtils.isTabletDevice()) {
            if (isSettingOpen) {
                updateMargins()
            }
        }
        ActivityStyleUtils.applyStyle(this)
        (findViewByIdCached(R.id.toolbar) as COUIToolbar).setTitleTextColor(
            resources.getColor(
                R.color.coui_color_primary_neutral
            )
        )
        // Reload the toolbar icons and the overflow popup background from the current theme
        val toolbar = findViewByIdCached(R.id.toolbar) as COUIToolbar
        // Kept unrecycled until the navigation icon has been read; it is recycled at the end of
        // the method.
        val array: TypedArray = toolbar.context.obtainStyledAttributes(
            null, StyleableResources.ActionBar, AttrResources.actionBarStyle, 0
        )
        toolbar.setOverflowIcon(
            toolbar.resources.getDrawable(
                R.drawable.coui_toolbar_menu_icon_more, toolbar.context.theme
            )
        )
        // The navigation icon is replaced only when the style defines homeAsUpIndicator; otherwise
        // the current icon stays.
        val drawable: Drawable? = array.getDrawable(StyleableResources.ActionBar_homeAsUpIndicator)
        if (drawable != null) {
            toolbar.setNavigationIcon(drawable)
        }
        val menuView = toolbar.h
        // The popup background step is skipped unless this is a COUIActionMenuView with non-null
        // state.
        if (menuView is COUIActionMenuView) {
            val menuState: ActionMenuState? = menuView.n
            if (menuState != null) {
                val popupArray: TypedArray = menuState.context.theme.obtainStyledAttributes(
                    intArrayOf(AttrResources.couiPopupWindowBackground)
                )
                // Falls back to coui_popup_window_bg when the theme has no
                // couiPopupWindowBackground value.
                val popupBackground: Drawable = popupArray.getDrawable(0)
                    ?: menuState.context.resources.getDrawable(R.drawable.coui_popup_window_bg)
                menuState.contentView.setBackground(popupBackground)
                popupArray.recycle()
            }
        }
        array.recycle()
    }

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statement_main)
        ONetSdkInitializer.Holder.INSTANCE.init(this)
        // as? passes null when the view is not a Toolbar, while the COUIToolbar casts elsewhere
        // throw.
        setSupportActionBar(findViewByIdCached(R.id.toolbar) as? Toolbar)
        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        ActivityStyleUtils.applyStyle(this)
        (findViewByIdCached(R.id.toolbar) as COUIToolbar).setNavigationOnClickListener(
            StatementCloseListener(this)
        )
        // Builds the description, the permission text and the close-path template with its two
        // arguments, each followed by a blank line.
        val builder = StringBuilder()
        builder.append(resources.getString(R.string.setting_statement_item_content_description))
            .append("\n\n")
        builder.append(
            resources.getString(R.string.setting_statement_item_content_permission_t)
        ).append("\n\n")
        builder.append(
            String.format(
                resources.getString(R.string.setting_statement_item_content_close_path_content),
                resources.getString(R.string.setting_statement_item_content_close_path_permission),
                resources.getString(R.string.setting_statement_item_content_close_path_switch)
            )
        ).append("\n\n")
        builder.append("\n\n")
        builder.append("\n\n")
        builder.append("\n\n")
        (findViewByIdCached(R.id.statement_textView) as TextView).setText(builder)
        // Any value other than 1, including the default 0 when the extra is absent, leaves the
        // flag false.
        this.isSettingOpen = intent.getIntExtra("extra_from", FROM_DEFAULT) == 1
        if (CommonUtils.isTabletDevice() && this.isSettingOpen) {
            updateMargins()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.logDebug(TAG, "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logDebug(TAG, "onResume")
        ActivityStyleUtils.applyStyle(this)
    }

    /**
     * Sets equal start and end margins: 108 dp in portrait and 207 dp in any other orientation.
     * The cast throws unless the parent supplies FrameLayout.LayoutParams.
     */
    fun updateMargins() {
        val textView = findViewByIdCached(R.id.statement_textView) as TextView
        val layoutParams: ViewGroup.MarginLayoutParams =
            textView.layoutParams as FrameLayout.LayoutParams
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.marginStart = IoUtils.dpToPx(this, 108.0f)
            layoutParams.marginEnd = IoUtils.dpToPx(this, 108.0f)
        } else {
            layoutParams.marginStart = IoUtils.dpToPx(this, 207.0f)
            layoutParams.marginEnd = IoUtils.dpToPx(this, 207.0f)
        }
        // Reassigning the params makes the view lay itself out again with the new margins.
        textView.layoutParams = layoutParams
    }

    /**
     * A null result is not cached and is returned as is, so callers that cast with as throw on a
     * missing id.
     */
    fun findViewByIdCached(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }

    companion object {
        private const val TAG = "StatementActivity"
        const val FROM_DEFAULT = 0
    }
}
