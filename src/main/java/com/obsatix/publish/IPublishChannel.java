/*
 * The publish channel a build is made for; StartActivity reads it to decide on the privacy dialog.
 */
package com.obsatix.publish;

public interface IPublishChannel {
    String getPublishChannel();
}
