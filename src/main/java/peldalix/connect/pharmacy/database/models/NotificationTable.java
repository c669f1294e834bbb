/*
 * Holds one reminder row: datetime is the day as a string, which the reminder test looks up in
 * MM/dd/yyyy form, and hasNotif is an int flag.
 */
package peldalix.connect.pharmacy.database.models;

public class NotificationTable {

    private int id;
    private String datetime;
    private int hasNotif;

    public void setId(int id) {
        this.id = id;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getHasNotif() {
        return hasNotif;
    }

    public void setHasNotif(int hasNotif) {
        this.hasNotif = hasNotif;
    }
}
