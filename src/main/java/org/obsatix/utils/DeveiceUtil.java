/*
 * Device-side flags shared across the app. The agree flag is set once the user has consented to
 * the privacy policy, or when the channel needs no consent from the game.
 */
package org.obsatix.utils;

public class DeveiceUtil {
    private static boolean s_agreePrivateAlert = false;

    public static void SetAgreePrivateAlert(boolean agree) {
        s_agreePrivateAlert = agree;
    }
}
