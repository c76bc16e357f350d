package com.jalnoria.eber.models.datamodels;

/**
 * A chat message of the trip chat in the realtime database. Type 10 is sent by the user, 11 by
 * the driver. The database maps it through the no-argument constructor and the getters/setters
 * (id, message, time, type, is_read).
 */
public class Message {

    private String id;

    private String message;

    private String time;

    private int type;

    /**
     * The database finds this through isIs_read and setIs_read. Renaming either changes the stored
     * key, and existing messages no longer map back.
     */
    private boolean is_read;

    public Message() {
    }

    public Message(String id, String message, String time, int type, boolean is_read) {
        this.id = id;
        this.message = message;
        this.time = time;
        this.type = type;
        this.is_read = is_read;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    @Override
    public String toString() {
        // The message text is left out of this string.
        return "Message{id = '" + id + "', time = '" + time + "', type = " + type
                + ", is_read = " + is_read + "}";
    }

}
