package com.prirotor.nsdk;

class ResetSdkFlagRunnable implements Runnable {
    final NSdk sdk;

    ResetSdkFlagRunnable(NSdk sdk){
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.loginInProgress = false;
    }
}
