/*
 * Interning cache for chat users: getUserById looks the uuid up in a static map and creates the
 * entry on a miss, so callers can compare users by reference.
 */
package com.elrivia.chatadoc.chatprocess.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A chat participant, known by its PubNub uuid. Each uuid maps to one instance, kept for the life
 * of the process, so all messages of one sender share the same user.
 */
public class UserModel {

    /**
     * Grows with every distinct uuid and is never cleared; all access goes through the
     * synchronized getUserById.
     */
    private static final Map<String, UserModel> USERS = new HashMap<>();

    private final String uuid;

    private UserModel(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns the user with this uuid, creating it on first use. A null uuid (a message without a
     * sender) has no user, so null is returned.
     */
    public static synchronized UserModel getUserById(String uuid) {
        if (uuid == null) {
            return null;
        }
        UserModel user = USERS.get(uuid);
        if (user == null) {
            user = new UserModel(uuid);
            USERS.put(uuid, user);
        }
        return user;
    }

    public String getUuid() {
        return uuid;
    }
}
