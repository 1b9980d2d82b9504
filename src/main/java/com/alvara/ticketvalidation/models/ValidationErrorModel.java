/*
 * Holds a title, message, severity level and integer code that describe a validation problem. The
 * severity defaults to MessageLevel.Error unless the three-argument constructor supplies another
 * level.
 */
package com.alvara.ticketvalidation.models;

import com.alvara.ticketvalidation.enums.MessageLevel;

public class ValidationErrorModel {
    private String Title;
    private String Message;
    private MessageLevel Level;

    /**
     * No constructor sets this, so it stays 0 until setCode is called.
     */
    private int Code;

    /**
     * This form leaves title and message null, and callers fill them through the setters.
     */
    public ValidationErrorModel() {
        setLevel(MessageLevel.Error);
    }

    public ValidationErrorModel(String title, String message) {
        setTitle(title);
        setMessage(message);
        setLevel(MessageLevel.Error);
    }

    /**
     * Only this constructor lets a caller choose the level, and a null level is stored as given.
     */
    public ValidationErrorModel(String title, String message, MessageLevel level) {
        setTitle(title);
        setMessage(message);
        setLevel(level);
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public MessageLevel getLevel() {
        return Level;
    }

    public void setLevel(MessageLevel level) {
        Level = level;
    }

    public void setCode(int code) {
        Code = code;
    }

    public int getCode() {
        return Code;
    }
}
