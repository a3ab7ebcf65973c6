/*
 * The app's Application class named in the manifest: it holds the splash and
 * warning settings that SplashActivity reads.
 */
package com.lordelor.lordelor;

import android.app.Application;

public class LordelorApplication extends Application {

    /** Server splash image, shown while SPLASH_IMAGE_EXPIRED lies in the future. */
    public static String SPLASH_IMAGE_URL = null;
    /** Expiry of the splash image in epoch seconds, as text. */
    public static String SPLASH_IMAGE_EXPIRED = "0";
    /** When set, the splash shows a dialog with the title and info below. */
    public static boolean APP_SHOW_WARNING = false;
    public static String APP_IS_SHOW_WARNING_TITLE = "提示";
    public static String APP_SHOW_WARNING_INFO = "";
    /** How long the splash stays before the main screen starts, in ms. */
    public static int SPLASH_DURATION = 2000;
}
