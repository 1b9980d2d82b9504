/*
 * Listener given an AppStyle plus a dark-mode flag so it can restyle itself.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.models.AppStyle;

public interface AppStyleInterface {
    void updateStyle(AppStyle appStyle, boolean isDark);
}
