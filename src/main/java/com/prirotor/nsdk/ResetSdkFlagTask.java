/*
 * Runnable that clears the given NSdk's loginInProgress flag when it runs.
 */
package com.prirotor.nsdk;

class ResetSdkFlagTask implements Runnable {
    final NSdk sdk;

    ResetSdkFlagTask(NSdk sdk){
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.loginInProgress = false;
    }
}
