/*
 * The constructor copies id, name and email from the parsed userinfo object and leaves password
 * null until it is set separately.
 */
package com.alvara.ticketvalidation.models;

import com.alvara.ticketvalidation.objects.UserInfoObject;

/**
 * The logged-in user as the app keeps it; the password is the one typed at login.
 */
public class UserInfoModel {
    public String id;
    public String name;
    public String email;
    public String password;

    public UserInfoModel(UserInfoObject userInfo) {
        id = userInfo.Id;
        name = userInfo.Name;
        email = userInfo.Email;
    }
}
