/*
 * Stand-in for Firebase Remote Config's settings (see FirebaseRemoteConfig). With no server to
 * fetch from, developer mode changes nothing.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
