package com.pelvodex.paymentuserinfo;

import android.app.Activity;

/**
 * Stand-in for the SDK's account-settings screen, which the account centre's settings item starts with the extra "usercenter"="userinfo"; it is not in the tree (the SDK screens are a later issue).
 */
public class BindShowActivity extends Activity {
}
