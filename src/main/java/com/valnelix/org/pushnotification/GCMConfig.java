/*
 * Holds compile-time constants for push messaging: the sender id, the SNS endpoint and platform
 * application ARN, AWS credentials, and intent action names and an extra key built from
 * packageName.
 */
package com.valnelix.org.pushnotification;

public interface GCMConfig {

    public static final boolean SECOND_SIMULATOR 						= false;

    public static final String GOOGLE_SENDER_ID 						= "YOUR_GCM_SENDER_ID";

    public static final String SNS_ENDPOINT 							= "https://sns.push.example:1341";

    public static final String PLATFORM_APPLICATION_ARN 				= "arn:aws:sns:us-east-1:000000000000:app/GCM/valnelix";

    public static final String AWS_ACCESS_KEY 							= "YOUR_AWS_ACCESS_KEY";

    public static final String AWS_SECRET_KEY 							= "YOUR_AWS_SECRET_KEY";

    /**
     * packageName is reached through the interface name, and since it is a constant string the
     * concatenation is fixed at compile time, so declaring it further down does not matter.
     */
    public static final String DISPLAY_REGISTRATION_MESSAGE_ACTION =
            GCMConfig.packageName
                    + ".pushnotification.DISPLAY_REGISTRATION_MESSAGE";

    public static final String DISPLAY_MESSAGE_ACTION =
            GCMConfig.packageName + ".DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE    						= "message";

    public static final String packageName								= "com.smarthumanoid.boafocus2015";

}
