/*
 * Holds one title row's Title and Date text, as built by getChatTitles and getOtherTitles.
 */
package app.chatdb;

public class TitleEntry {
    String title;
    String date;


    public TitleEntry(String title, String date) {
        this.title = title;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }
}
