/*
 * Holds one chat channel row: the channel and log identifiers, the two participant ids, display
 * name, member list, status, satisfaction flag, profile image and unread count. Data enters
 * through either the full constructor or the empty constructor followed by setters, and leaves
 * through the getters and toString. Every field, including counts and flags, is stored as a
 * String, so any numeric or boolean use needs parsing by the caller.
 */
package com.elrivia.chatadoc.chatprocess.model;

public class ChannelModel {
    private String channelLogId;
    private String hcpId;
    private String patientId;
    private String channelId;
    private String channelName;
    private String userName;
    private String channelMembers;
    private String status;
    /**
     * Kept as text, so a check such as "true" or "1" depends on what the data source sends.
     */
    private String isSatisfied;
    private String ProfileImage;
    /**
     * A String, so a badge showing 3 unread needs Integer.parseInt("3") and must cope with null or
     * non-numeric values.
     */
    private String unreadCount;

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public void setProfileImage(String profileImage) {
        ProfileImage = profileImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getChannelLogId() {
        return channelLogId;
    }

    public void setChannelLogId(String channelLogId) {
        this.channelLogId = channelLogId;
    }

    public String getHcpId() {
        return hcpId;
    }

    public void setHcpId(String hcpId) {
        this.hcpId = hcpId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelMembers() {
        return channelMembers;
    }

    public void setChannelMembers(String channelMembers) {
        this.channelMembers = channelMembers;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsSatisfied() {
        return isSatisfied;
    }

    public void setIsSatisfied(String isSatisfied) {
        this.isSatisfied = isSatisfied;
    }

    /**
     * Leaves every field null until setters fill it in.
     */
    public ChannelModel() {
    }

    /**
     * All eleven arguments are Strings of the same type, so passing two of them in swapped order
     * compiles without error; keep calls in this parameter order.
     */
    public ChannelModel(String channelLogId, String hcpId, String patientId, String channelId, String channelName, String userName, String channelMembers, String status, String isSatisfied, String ProfileImage, String unreadCount) {
        this.channelLogId = channelLogId;
        this.hcpId = hcpId;
        this.patientId = patientId;
        this.channelId = channelId;
        this.channelName = channelName;
        this.userName = userName;
        this.channelMembers = channelMembers;
        this.status = status;
        this.isSatisfied = isSatisfied;
        this.ProfileImage = ProfileImage;
        this.unreadCount = unreadCount;
    }

    @Override
    public String toString() {
        // Prints ProfileImage before isSatisfied, which differs from the field and constructor
        // order.
        return "ChannelModel{" +
                "channelLogId='" + channelLogId + '\'' +
                ", hcpId='" + hcpId + '\'' +
                ", patientId='" + patientId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", userName='" + userName + '\'' +
                ", channelMembers='" + channelMembers + '\'' +
                ", status='" + status + '\'' +
                ", ProfileImage='" + ProfileImage + '\'' +
                ", isSatisfied='" + isSatisfied + '\'' +
                '}';
    }
}
