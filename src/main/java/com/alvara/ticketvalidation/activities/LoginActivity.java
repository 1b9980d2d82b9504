package com.alvara.ticketvalidation.activities;

public class LoginActivity extends BaseLoginActivity
{
}
