package com.elrivia.chatadoc.chatprocess.util;

/**
 * One entry of a chat list. The type tells entries apart (Message uses 1 for an own, outgoing
 * message and 5 for an incoming one). It has no fields of its own, so Gson adds nothing from here
 * when a subclass is turned into a payload.
 */
public abstract class ChatItem {

    /**
     * The kind of entry, as set by the subclass.
     */
    public abstract int getType();
}
