package com.albetix.fmsz.activity.personal;

/**
 * Opened through UtilUI.startActivity after a successful sign-up.
 */
public class AtRegisterInfo {
}
