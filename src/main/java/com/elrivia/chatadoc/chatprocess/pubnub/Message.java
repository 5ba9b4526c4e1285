/*
 * Turns PubNub history entries, fetched messages, live messages and file events into chat items
 * that a list can show, and builds the JSON payload for sending a message. Each serialize path
 * first fills the plain fields, through Gson or directly, then sets timetoken and sometimes
 * senderId, and only then calls initializeCustomProperties to derive timestamp, user, key and the
 * view type. Fields marked transient are skipped by Gson in both directions, so they never arrive
 * from or travel in a payload.
 */
package com.elrivia.chatadoc.chatprocess.pubnub;

import com.elrivia.chatadoc.chatprocess.model.UserModel;
import com.elrivia.chatadoc.chatprocess.util.ChatItem;
import com.elrivia.chatadoc.chatprocess.util.Helper;
import com.elrivia.chatadoc.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pubnub.api.models.consumer.history.PNFetchMessageItem;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.files.PNFileEventResult;

public class Message extends ChatItem {

    /**
     * PubNub timetokens count 100-nanosecond units, so dividing by 10000 gives milliseconds:
     * 16000000000000000 becomes 1600000000000.
     */
    private static final long TIMESTAMP_DIVIDER = 10000L;
    /**
     * Starts true and is set false only by createUnsentMessage.
     */
    private transient boolean sent = true;
    private String senderId;
    private String text;
    private transient String timestamp;
    private transient long timetoken;
    private transient int type;
    private transient boolean ownMessage;
    private String fileId;
    private String fileName;
    private String fileType;
    private String fileurl;
    private transient UserModel user;
    private transient Long key;

    /**
     * Used by the file-event path, which sets fields by hand instead of through Gson.
     */
    private Message() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    private Message(Builder builder) {
        // The sender is always the current user here, whatever the builder holds.
        senderId = Utils.UserUUID;
        text = builder.text;
        fileId = builder.fileId;
        fileName = builder.fileName;
        fileType = builder.fileType;
        timetoken = builder.timetoken;
        initializeCustomProperties();
    }

    /**
     * Must run after timetoken and senderId are set, because every derived value reads them; a
     * null senderId counts as someone else's message.
     */
    private void initializeCustomProperties() {
        if (senderId != null)
            ownMessage = senderId.equals(Utils.UserUUID);
        else
            ownMessage = false;
        timestamp = Helper.parseTime(timetoken / TIMESTAMP_DIVIDER);
        user = UserModel.getUserById(senderId);
        key = Helper.trimTime(timetoken / TIMESTAMP_DIVIDER);
        // 1 = outgoing message, 5 = incoming message
        type = ownMessage ? 1 : 5;
    }

    @Override
    public int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    /**
     * Gson fills text, senderId and file fields from the entry; getAsJsonObject throws
     * IllegalStateException if the entry is not a JSON object.
     */
    static Message serialize( PNHistoryItemResult pnHistoryItemResult) {

        Message message = new Gson().fromJson(pnHistoryItemResult.getEntry(), Message.class);
        message.timetoken = pnHistoryItemResult.getTimetoken();

        // For file entries, name and id come from the nested "file" object and the file type from
        // the "message" string.
        if (pnHistoryItemResult.getEntry().getAsJsonObject().has("file")) {
            JsonObject jsonObject = pnHistoryItemResult.getEntry().getAsJsonObject();
            JsonObject fileobject = jsonObject.getAsJsonObject("file");

           message.setFileName(fileobject.get("name").getAsString());
           message.setFileId(fileobject.get("id").getAsString());
            message.setFileType(jsonObject.get("message").getAsString());

            System.out.println("" + jsonObject.get("message").getAsString());
            System.out.println("" + fileobject.get("id") + fileobject.get("name"));


        }
        message.initializeCustomProperties();
        return message;
    }
    /**
     * Only file messages take their sender from the item's uuid; other messages keep whatever
     * senderId the JSON carried.
     */
    static Message serialize( PNFetchMessageItem pnFetchMessageItem) {
        Message message = new Gson().fromJson(pnFetchMessageItem.getMessage(), Message.class);
        message.timetoken = pnFetchMessageItem.getTimetoken();
        if (pnFetchMessageItem.getMessage().getAsJsonObject().has("file")) {
            JsonObject jsonObject = pnFetchMessageItem.getMessage().getAsJsonObject();
            JsonObject fileobject = jsonObject.getAsJsonObject("file");
           message.setFileName(fileobject.get("name").getAsString());
           message.setFileId(fileobject.get("id").getAsString());

           message.senderId=pnFetchMessageItem.getUuid();


            try {
                // toString keeps JSON quoting, so a message of image is stored as "image" with the
                // quotes included.
                message.setFileType(jsonObject.get("message").toString());
            } catch (Exception e) {
                fileobject.get("id").getAsString();

            }
        }
        message.initializeCustomProperties();
        return message;
    }
    /**
     * Live messages use only the JSON fields plus the timetoken.
     */
    public static Message serialize(PNMessageResult pnMessageResult) {
        Message message = new Gson().fromJson(pnMessageResult.getMessage(), Message.class);
        message.timetoken = pnMessageResult.getTimetoken();
        message.initializeCustomProperties();
        return message;
    }

    /**
     * Fields are set only when the file's text form contains "file"; otherwise timetoken stays 0
     * and senderId null, giving type 5.
     */
    public static Message serialize(PNFileEventResult pnFileEventResult) {
        Message message =new Message();
         if (pnFileEventResult.getFile().toString().contains("file")) {
           message.setFileName(pnFileEventResult.getFile().getName());
           message.setFileId(pnFileEventResult.getFile().getId());
           message.setFileType(pnFileEventResult.getMessage().toString());
           message.timetoken=pnFileEventResult.getTimetoken();
           message.senderId=pnFileEventResult.getPublisher();
            System.out.println("" + pnFileEventResult.getFile().getId());
            System.out.println("" + pnFileEventResult.getFile().getName());
        }
        message.initializeCustomProperties();
        return message;
    }

    /**
     * Current milliseconds times 10000 mimics a timetoken, so 1600000000000 ms becomes
     * 16000000000000000 and divides back to the same time.
     */
    public static Message createUnsentMessage(JsonObject jsonObject) {
        Message message = new Gson().fromJson(jsonObject, Message.class);
        message.timetoken = System.currentTimeMillis() * TIMESTAMP_DIVIDER;
        message.initializeCustomProperties();
        message.setSent(false);
        return message;
    }

    /**
     * Transient fields are left out by Gson, so the JSON holds senderId, text and file fields;
     * timetoken is added only when non-zero.
     */
    private JsonObject generate() {
        String json = new Gson().toJson(this);
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
        if (timetoken != 0)
            jsonObject.addProperty("timetoken", timetoken);
        return jsonObject;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getText() {
        return text;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public long getTimetoken() {
        return timetoken;
    }

    public boolean isOwnMessage() {
        return ownMessage;
    }

    public UserModel getUser() {
        return user;
    }

    public Long getKey() {
        return key;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileUrl) {
        this.fileurl = fileUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }


    /**
     * Collects fields for an outgoing message; build returns its JSON payload, not a Message
     * object.
     */
    public static final class Builder {
        private String text;
        private String fileId;
        private String fileName;
        private long timetoken;
        private String fileurl;
        private String fileType;

        private Builder() {}

        public Builder text(String val) {
            text = val;
            return this;
        }
        public Builder fileId(String val) {
            fileId = val;
            return this;
        }
        public Builder fileName(String val) {
            fileName = val;
            return this;
        }

        public Builder timetoken(long val) {
            timetoken = val;
            return this;
        }

        public Builder fileurl(String val) {
            fileurl = val;
            return this;
        }

        public Builder fileType(String val) {
            fileType = val;
            return this;
        }

        public JsonObject build() {
            return new Message(this).generate();
        }
    }
}
