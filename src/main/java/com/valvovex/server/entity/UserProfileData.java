package com.valvovex.server.entity;

/**
 * Payload of user-profile.json: the signed-in account's profile, points (score) included.
 */
public class UserProfileData {
    public UserProfile user;
}
