/*
 * Shared keys and fixed values: preference keys for staging state, extra names used between the
 * receivers and the agent, and the agent's package and admin receiver names.
 */
package com.mivivik.bosemmstaging.Utils;

public class Constants {


    public static final String USERNAME_PATTERN = "[user]";
    public static final String PACKAGE = "com.mivivik.bosemmstaging";
    /**
     * Matched against install broadcasts, and used to build the agent admin receiver's component
     * name.
     */
    public static final String AGENT_PACKAGE_NAME = "com.mivivik.emm.agent";
    public static final boolean ENABLE_DEVICE_CERTIFICATE_GENERATION = true;
    public static final String OS_VERSION = "P";
    public static final String USERNAME = "username";
    public static final String PASS = "password";
    public static final String AGENT_ALREADY_INSTALLED = "agent_already_installed";
    /**
     * Preference flag meaning staging installed the agent; installCompleteReceiver clears it when
     * it starts the staging steps.
     */
    public static final String AGENT_INSTALLED="agent_installed_by_staging";
    public static final String AGENT_ENROLLED="agent_enrolled";
    public static final String AGENT_NAME="AgentName";
    public static final String IS_STAGINGAPP="isstagingapp";
    public static String IS_DOWNLOAD_COMPLETE = "is_download_complete";
    /**
     * Flattened package/class form of the same admin receiver component that
     * installCompleteReceiver builds from its parts.
     */
    public static final String bosadminreceiver =AGENT_PACKAGE_NAME+"/"+AGENT_PACKAGE_NAME+".services.AgentDeviceAdminReceiver";
    public static final String PREF = "preference";
    public static final String SAVED_STRING = "saved_string";
    /**
     * Same strings as the server, productId and group extra keys that installCompleteReceiver
     * writes as literals.
     */
    public static final String SERVER_IP = "server";
    /**
     * Extra key whose presence makes DownloadCompleteReceiver open the installer instead of the
     * barcode screen.
     */
    public static final String IsStagingAPP = "IsStagingAPP";
    public static final String PRODUCTID = "productId";
    public static final String GROUPID = "group";
    public static String localFile = "LocalFilePath";
    public static final String INSTALL_BUNDLE = "install_bundle";
    private static final String BUILD_DATE_UTC_PROPERTY = "ro.build.date.utc";


}
