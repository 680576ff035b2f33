/*
 * Holds the build's version constants and a process-wide user-agent string, and builds two version
 * strings from those constants. The UA is only what was last passed to setMiniQBUA.
 */
package com.tencent.mtt.miniqb.utils;

public class MiniQbInfoUtils {

    public static final String APP_BUILD = "2055";
    public static final String APP_RELEASE_TIME = "20201215181537";

    public static final String APP_VERSION_REVISE = "04";
    public static final String APP_VERSION_UA = "02";

    /**
     * Stays null until setMiniQBUA is called. It is a static field shared by the whole process,
     * with no synchronization.
     */
    public static String mUA = null;

    /**
     * Joins the constants with no separators: "02" + "04" + "2055" gives "02042055", followed by
     * the release-time constant in parentheses.
     */
    public static String getWholeMiniQbVersion(){
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(MiniQbInfoUtils.APP_VERSION_UA);
        sb.append(MiniQbInfoUtils.APP_VERSION_REVISE);
        sb.append(MiniQbInfoUtils.APP_BUILD);
        sb.append("(");
        sb.append(MiniQbInfoUtils.APP_RELEASE_TIME);
        sb.append(")");
        return sb.toString();
    }
    /**
     * Drops a single leading zero from each part, so "02" becomes "2" and "04" becomes "4", giving
     * "2.4.2055". A part of "00" would become "0", and the build number is appended unchanged.
     */
    public static String getWholeMiniQbVersionName(){
        StringBuilder sb = new StringBuilder();
        String version = "";
        if (APP_VERSION_UA.startsWith("0")) {
            version = APP_VERSION_UA.substring(1);
        } else {
            version = APP_VERSION_UA;
        }
        sb.append(version);
        sb.append(".");
        if (APP_VERSION_REVISE.startsWith("0")) {
            version = APP_VERSION_REVISE.substring(1);
        } else {
            version = APP_VERSION_REVISE;
        }
        sb.append(version);
        sb.append(".");
        sb.append(MiniQbInfoUtils.APP_BUILD);

        return sb.toString();
    }

    public static String getBuilderNo() {
        return APP_BUILD;
    }

    public static void setMiniQBUA(String ua) {
        mUA = ua;
    }

    public static String getMiniQBUA() {
        return mUA;
    }

    public static String getMiniQBBuildTime(){
        return APP_RELEASE_TIME;
    }

}
