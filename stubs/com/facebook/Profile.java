/*
 * Stand-in for the Facebook SDK (login and share): the logged-in user's profile. The current
 * profile is set by a login and cleared by logout.
 */
package com.facebook;

public class Profile {
    private static Profile currentProfile;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }
}
