package com.albetix.fmsz.activity.personal;

/**
 * Opened through UtilUI.startActivity after a successful sign-up: the new user fills in the
 * profile on the screen of AtMeInfo.
 */
public class AtRegisterInfo extends AtMeInfo {
}
