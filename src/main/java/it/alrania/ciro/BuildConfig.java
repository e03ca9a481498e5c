package it.alrania.ciro;

/* ===========================================================================================
 *
 * Application Name: Ci.Ro.
 * File Name: BuildConfig.java
 * 
 * Description: Debug variable that can be verified on any class.
 * ===========================================================================================
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
