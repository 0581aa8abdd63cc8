/*
 * Models a user-facing message that can be thrown as a Throwable. It carries a source object,
 * message, detail and language, plus the current activity name captured when it is built. Equality
 * and hashing depend only on the source text, message and detail.
 */
package com.dorvarex.android.sdk;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MeaningfulMessage extends Throwable implements Serializable {

    public Object src;
    public String message;
    public String detail;
    public String suggestedAction;
    public String context;
    protected String language;

    public MeaningfulMessage(Object src, String message, String detail, String language) {
        init(src, message, detail, language);
    }

    public MeaningfulMessage(Object src, String message, String detail) {
        init(src, message, detail, null);
    }

    public MeaningfulMessage(Object src, String message) {
        init(src, message, null, null);
    }

    public MeaningfulMessage(Object src) {
        init(src, null, null, null);
    }

    /**
     * Every constructor funnels here. An empty message falls back to src.toString(), or to null
     * when src is null, and an empty language falls back to AppInfo.instance.language.
     */
    protected void init(Object src, String message, String detail, String language) {
        this.context = SDKManager.getCurrentActivityName();
        this.src = src;
        this.message = TextUtils.isEmpty(message) ? ((src != null)  ? src.toString() : null) : message;
        this.detail = detail;
        this.language = TextUtils.isEmpty(language) ? AppInfo.instance.language : language;
    }

    public MeaningfulMessage() {
        init(null, null, null, null);
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * String.valueOf turns a null message into the text "null". The detail is appended after a
     * space only when it is non-empty.
     */
    public String toString() {
        StringBuilder s = new StringBuilder(String.valueOf(this.message));
        if (!TextUtils.isEmpty(this.detail)) {
            s.append(" ");
            s.append(this.detail);
        }
        return s.toString();
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MeaningfulMessage ? (((MeaningfulMessage)other).getHashCode().equals(this.getHashCode())) : false;
    }

    @Override
    public int hashCode() {
        return getHashCode().hashCode();
    }

    /**
     * For example, src null, message "Card declined" and detail null give "nullCard declinednull".
     * Language and context never affect equality.
     */
    protected String getHashCode() {
        return (src != null ? src.toString() : "null") + message + detail;
    }

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("message", message);
            obj.put("detail", detail);
        } catch (Exception e) {}
        return obj;
    }
}
