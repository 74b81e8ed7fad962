package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

import java.lang.reflect.Constructor;

/**
 * Base class that wraps support menu items and sub menus and caches the wrappers.
 */
public abstract class MenuWrapperBase {
    /**
     * Stored as Object; the wrap methods cast it back to Context.
     */
    public Object context;
    /**
     * Both maps are created lazily on the first wrap, so menus with no matching items allocate
     * nothing.
     */
    public Object menuItemMap;
    public Object subMenuMap;

    /**
     * Construct MenuWrapperBase with Context.
     *
     * @param context The context.
     */
    public MenuWrapperBase(Context context) {
        this.context = context;
    }

    public abstract void onMenuChanged();

    public abstract void onMenuReset();

    /**
     * Return a wrapper for a support {@code MenuItem}. If the item has been wrapped before, the cached wrapper is
     * returned; other items are returned unchanged.
     *
     * @param menuItem {@code MenuItem} instance.
     * @return the wrapped {@code MenuItem}, or the given one if it needs no wrapper.
     */
    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        // Only SupportMenuItem items are wrapped; anything else, including null, is returned as is.
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem realMenuItem = (SupportMenuItem) menuItem;
            if (menuItemMap == null) {
                menuItemMap = new SimpleArrayMap();
            }
            MenuItem hackInterfaceMenu = ((SimpleArrayMap<SupportMenuItem, MenuItem>) menuItemMap).get(menuItem);
            // Caching makes repeated calls for the same item return the same wrapper instance.
            if (hackInterfaceMenu == null) {
                hackInterfaceMenu = new MenuItemWrapperICS((Context) context, realMenuItem);
                ((SimpleArrayMap<SupportMenuItem, MenuItem>) menuItemMap).put(realMenuItem, hackInterfaceMenu);
            }
            menuItem = hackInterfaceMenu;
        }
        return menuItem;
    }

    /**
     * Return a wrapper for a support {@code SubMenu}. If the sub menu has been wrapped before, the cached wrapper is
     * returned; other sub menus are returned unchanged.
     *
     * @param subMenu {@code SubMenu} instance.
     * @return the wrapped {@code SubMenu}, or the given one if it needs no wrapper.
     */
    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        // Only SupportSubMenu sub menus are wrapped; anything else, including null, is returned unchanged.
        if (subMenu instanceof SupportSubMenu) {
            SupportSubMenu realSubMenu = (SupportSubMenu) subMenu;
            if (subMenuMap == null) {
                subMenuMap = new SimpleArrayMap();
            }
            SubMenu hackInterfaceMenu = ((SimpleArrayMap<SupportSubMenu, SubMenu>) subMenuMap).get(subMenu);
            // The first call creates and caches the wrapper; later calls reuse it.
            if (hackInterfaceMenu == null) {
                hackInterfaceMenu = newSubMenuWrapper((Context) context, realSubMenu);
                ((SimpleArrayMap<SupportSubMenu, SubMenu>) subMenuMap).put(realSubMenu, hackInterfaceMenu);
            }
            return hackInterfaceMenu;
        }
        return subMenu;
    }

    /**
     * AppCompat's sub menu wrapper (SubMenuWrapperICS) is package-private: it is made through its
     * (Context, SupportSubMenu) constructor.
     */
    private static SubMenu newSubMenuWrapper(Context context, SupportSubMenu subMenu) {
        try {
            Constructor<?> constructor = Class.forName("androidx.appcompat.view.menu.SubMenuWrapperICS")
                    .getDeclaredConstructor(Context.class, SupportSubMenu.class);
            constructor.setAccessible(true);
            return (SubMenu) constructor.newInstance(context, subMenu);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("SubMenuWrapperICS", e);
        }
    }
}
