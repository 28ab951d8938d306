/*
 * The publish channel of this build: the Google Play build.
 */
package com.obsatix.publish;

public class PublishImpl implements IPublishChannel {
    private static final String CHANNEL = "ams_google";

    @Override
    public String getPublishChannel() {
        return CHANNEL;
    }
}
