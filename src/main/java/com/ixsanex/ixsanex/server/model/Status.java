package com.ixsanex.ixsanex.server.model;

/**
 * The status block of every backend reply ({"code": 0, "message": "...", "title": "..."}).
 * Code 0 is success and 12 an expired session; title and message are what the app shows for any
 * other code.
 */
public class Status {

    private int code;
    private String message;
    private String title;

    public Status() {
    }

    public Status(int code, String message, String title) {
        this.code = code;
        this.message = message;
        this.title = title;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
