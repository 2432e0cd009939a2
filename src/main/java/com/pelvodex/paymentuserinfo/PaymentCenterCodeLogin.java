package com.pelvodex.paymentuserinfo;

/**
 * The SDK's login screen as PaymentCenter.startLoginActivity and the float menu (extra "isFloatLogin") start it:
 * the account-and-password login of PaymentCenterLogin.
 */
public class PaymentCenterCodeLogin extends PaymentCenterLogin {
}
