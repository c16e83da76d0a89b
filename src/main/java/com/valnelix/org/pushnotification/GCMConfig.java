package com.valnelix.org.pushnotification;

public interface GCMConfig {

    public static final boolean SECOND_SIMULATOR 						= false;

    public static final String GOOGLE_SENDER_ID 						= "YOUR_GCM_SENDER_ID";

    public static final String DISPLAY_REGISTRATION_MESSAGE_ACTION =
            GCMConfig.packageName
                    + ".pushnotification.DISPLAY_REGISTRATION_MESSAGE";

    public static final String DISPLAY_MESSAGE_ACTION =
            GCMConfig.packageName + ".DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE    						= "message";

    public static final String packageName								= "com.smarthumanoid.boafocus2015";

}
