/*
 * Models one chat message for the chatkit message list. The id, author, text and creation time are
 * fixed in the constructor, and only the optional Voice can be set afterwards. The voice message
 * holders read getVoice().getDuration() to show the recording's length.
 */
package com.zalvito.fenrevo.sample.common.data.model;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * One chat message: a text, or a voice message (null text and a Voice).
 */
public class Message implements IMessage {

    private final String id;
    private final User user;
    private final String text;
    private final Date createdAt;
    /**
     * Null until setVoice is called; a message with null text and a Voice is a voice message.
     */
    private Voice voice;

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public Voice getVoice() {
        return voice;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    /**
     * The recording's URL and its length in seconds.
     */
    public static class Voice {

        private final String url;
        /**
         * In seconds; the voice holders split it into minutes and seconds, for example 75 becomes
         * 1 and 15.
         */
        private final int duration;

        public Voice(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }
}
