/*
 * Callback pair signalling the start and outcome of recreating an application session.
 */
package com.valnelix.org.core;

public interface ApplicationSessionStateCallback {

    public void onStartSessionRecreation();

    public void onFinishSessionRecreation(boolean success);

}
