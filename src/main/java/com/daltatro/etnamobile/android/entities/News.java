package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * A news item of a symbol. Content is the text; Attachment an optional link.
 */
public class News implements Serializable {
    private String Key;
    private String Title;
    private String Source;
    /**
     * Kept as the server's text; nothing here parses it.
     */
    private String Date;
    private String Content;
    private String Attachment;

    public String getKey() {
        return Key;
    }

    public String getTitle() {
        return Title;
    }

    public String getSource() {
        return Source;
    }

    public String getDate() {
        return Date;
    }

    public String getContent() {
        // The item's text. The title and source are separate fields.
        return Content;
    }

    public String getAttachment() {
        return Attachment;
    }
}
