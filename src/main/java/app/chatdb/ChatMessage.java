/*
 * Holds one message row as three strings that are read back unchanged. The adapters format the
 * date text and compare senRec with "1" to decide where the row goes.
 */
package app.chatdb;

/**
 * One stored message as read from a message table: its text, its stored date text and SenRec
 * ("1" for a reply sent from the app).
 */
public class ChatMessage {
    String text;
    String date;
    String senRec;

    public ChatMessage(String text, String date, String senRec) {
        this.text = text;
        this.date = date;
        this.senRec = senRec;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public String getSenRec() {
        return senRec;
    }
}
