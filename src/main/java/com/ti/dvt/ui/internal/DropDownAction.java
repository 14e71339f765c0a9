package com.ti.dvt.ui.internal;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Action containing a drop-down menu.
 */
public class DropDownAction extends Action implements IMenuCreator
{
    protected Menu controlMenu;

    private Menu menu;
    private boolean parentAsControl;
    private boolean parentAsMenu;
    /**
     * Starts true; the menu-bar menu only clears it once built and filled, so a later rebuildMenu
     * makes the next show fill it again.
     */
    boolean rebuild = true;
    private Action[] itemActions;

    /**
     * Create a drop down action.
     * 
     * @param items List of actions to contain in the dropdown.
     * @param parentIsControl Include menu on control level (toolbar)
     * @param parentIsMenu    Include menu on menu level (menubar)
     */
    public DropDownAction(Action[] items, boolean parentIsControl,
        boolean parentIsMenu)
    {
        super();
        setMenuCreator(this);
        itemActions = items;
        parentAsControl = parentIsControl;
        parentAsMenu = parentIsMenu;
    }

    /**
     * @see IMenuCreator#dispose()
     */
    public void dispose()
    {
        if(controlMenu != null)
        {
            controlMenu.dispose();
            controlMenu = null;
        }
        if(menu != null)
        {
            menu.dispose();
            menu = null;
        }
    }

    /**
     * @see IMenuCreator#getMenu(Control)
     */
    public Menu getMenu(Control parent)
    {
        // The toolbar menu is built lazily and only when the control level is enabled; otherwise
        // this returns null.
        if(parentAsControl && controlMenu == null)
        {
            controlMenu = new Menu(parent);
            fillMenu(controlMenu);
        }
        return controlMenu;
    }

    /**
     * @see IMenuCreator#getMenu(Menu)
     */
    public Menu getMenu(Menu parent)
    {
        if(parentAsMenu && menu == null)
        {
            menu = new Menu(parent);
            fillMenu(menu);
            // The menu-bar menu is kept and refilled in place on show, rather than disposed and
            // recreated like the toolbar menu.
            initMenu(menu);
            rebuild = false;
        }
        return menu;
    }

    /**
     * Fill the given menu with all the items defined in the item definitions.
     * 
     * @param parentMenu The parent menu to put all the items into.
     */
    protected void fillMenu(Menu parentMenu)
    {
        Action actions[] = getItemActions();
        for(int i = 0; i < actions.length; i++)
        {
            ActionContributionItem item = new ActionContributionItem(actions[i]);
            // An index of -1 appends each item at the end of the menu, keeping the order of the
            // actions.
            item.fill(parentMenu, -1);
        }
    }

    private void initMenu(Menu newMenu)
    {
        newMenu.addMenuListener(new MenuAdapter() {
            public void menuShown(MenuEvent e)
            {
                if(rebuild)
                {
                    Menu m = (Menu) e.widget;
                    // Old items are disposed of before refilling, so the current actions are not
                    // added twice.
                    MenuItem items[] = m.getItems();
                    for(int i = 0; i < items.length; ++i)
                        items[i].dispose();
                    fillMenu(m);
                    rebuild = false;
                }
            }
        });
    }

    /**
     * Get list of all item actions this drop down contains.
     * 
     * @return ItemAction list.
     */
    protected Action[] getItemActions()
    {
        return itemActions;
    }

    /**
     * New actions only show after rebuildMenu is called.
     */
    public void setItemActions(Action[] actions)
    {
        itemActions = actions;
    }

    /**
     * Rebuild this menu. Flushes its content.
     */
    public void rebuildMenu()
    {
        // The toolbar menu is dropped and recreated on the next getMenu; the menu-bar menu is only
        // marked and refilled the next time it is shown.
        if(parentAsControl && controlMenu != null)
        {
            controlMenu.dispose();
            controlMenu = null;
        }
        if(parentAsMenu)
        {
            rebuild = true;
        }
    }
}
