package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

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
        // Only a0.b_2 items are wrapped; anything else, including null, is returned as is.
        if (menuItem instanceof a0.b_2) {
            a0.b_2 realMenuItem = (a0.b_2) menuItem;
            if (menuItemMap == null) {
                menuItemMap = new n.g_2();
            }
            MenuItem hackInterfaceMenu = ((n.g_2<a0.b_2, MenuItem>) menuItemMap).getOrDefault(menuItem, null);
            // Caching makes repeated calls for the same item return the same wrapper instance.
            if (hackInterfaceMenu == null) {
                hackInterfaceMenu = new MenuItemWrapper((Context) context, realMenuItem);
                ((n.g_2<a0.b_2, MenuItem>) menuItemMap).put(realMenuItem, hackInterfaceMenu);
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
        // Only a0.c_2 sub menus are wrapped; anything else, including null, is returned unchanged.
        if (subMenu instanceof a0.c_2) {
            a0.c_2 realSubMenu = (a0.c_2) subMenu;
            if (subMenuMap == null) {
                subMenuMap = new n.g_2();
            }
            SubMenu hackInterfaceMenu = ((n.g_2<a0.c_2, SubMenu>) subMenuMap).getOrDefault(subMenu, null);
            // The first call creates and caches the wrapper; later calls reuse it.
            if (hackInterfaceMenu == null) {
                hackInterfaceMenu = new SubMenuWrapper((Context) context, realSubMenu);
                ((n.g_2<a0.c_2, SubMenu>) subMenuMap).put(realSubMenu, hackInterfaceMenu);
            }
            return hackInterfaceMenu;
        }
        return subMenu;
    }
}
