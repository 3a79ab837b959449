// Stand-in for MobSDK (com.mob), the base of ShareSDK, because no registry serves it and the share
// service is an outside service. submitPolicyGrantResult takes the user's answer to the privacy
// policy and tells the callback it was taken.
package com.mob;

public final class MobSDK {

    /** Told when the policy answer has been taken. */
    public interface PolicyGrantCallback {
        void onComplete(boolean granted);
    }

    private MobSDK() {
    }

    /**
     * Unlike MobSDK, nothing is sent anywhere; the callback runs at once.
     */
    public static void submitPolicyGrantResult(boolean granted, PolicyGrantCallback callback) {
        if (callback != null) {
            callback.onComplete(granted);
        }
    }
}
