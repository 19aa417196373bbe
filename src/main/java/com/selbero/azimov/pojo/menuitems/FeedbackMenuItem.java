package com.selbero.azimov.pojo.menuitems;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.MenuItemInterface;
import com.selbero.azimov.model.NavigationItem;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.otto.ActiveFragmentInfo;

/**
 * <p/>
 * Menu item for event feedback.
 */
public class FeedbackMenuItem extends AbsBadgedMenuItem {

    /**
     * {@inheritDoc}
     */
    @Subscribe
    @Override
    public void onFirstFragment(ActiveFragmentInfo info) {
        onReplace(info.nav);
    }

    public static MenuItemInterface getInstance(NavigationItem tab) {

        MenuItemInterface menuItem;

        // A class named by the CONFIG_class_feedback_menu_item setting can replace this item; it
        // is built through its NavigationItem constructor.
        Object menuItemObject = Reflect.BuildClass
                .withClassNameSetting("CONFIG_class_feedback_menu_item")
                .setParameters(tab)
                .setParameterTypes(NavigationItem.class)
                .runConstructor();

        // Anything that is not a MenuItemInterface, or a failed build, falls back to the default
        // item.
        if (menuItemObject != null && (menuItemObject instanceof MenuItemInterface)) {
            menuItem = (MenuItemInterface) menuItemObject;
        } else {
            menuItem = new FeedbackMenuItem(tab);
        }

        return menuItem;
    }

    /**
     * {@inheritDoc}
     */
    public FeedbackMenuItem(NavigationItem tab) {
        super(tab);
    }

    @Override
    protected int getBadgeCount() {
        boolean ignoreTimePeriod = false;
        // The badge counts events still needing feedback, with the time-period limit kept (the
        // flag is false).
        return FeedbackAnswers.getEventSerialsWithRequiredFeedback(ignoreTimePeriod).length;
    }
}
