package com.obrinia.notifications.object;

/**
 * One notification of the user, with its subject and message in the app's language. isNew tells
 * whether the user had not seen it before this list was opened.
 */
public class Notification {

    private final String date;
    private final String titre;
    private final String message;
    private final boolean isNew;

    public Notification(String date, String titre, String message, boolean isNew) {
        this.date = date;
        this.titre = titre;
        this.message = message;
        this.isNew = isNew;
    }

    /** "yyyy-MM-dd HH:mm:ss", as the server sends it. */
    public String getDate() {
        return date;
    }

    public String getTitre() {
        return titre;
    }

    public String getMessage() {
        return message;
    }

    public boolean isNew() {
        return isNew;
    }
}
