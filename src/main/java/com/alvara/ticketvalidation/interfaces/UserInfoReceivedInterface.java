/*
 * Callback that delivers a UserInfoModel alongside an error string.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.models.UserInfoModel;

public interface UserInfoReceivedInterface {
    void userInfoReceived(UserInfoModel userInfoModel, String error);
}
