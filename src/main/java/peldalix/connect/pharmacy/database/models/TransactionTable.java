/*
 * Records one SMS request for the logs screen: the product and quantity text, the customer's
 * number, when it was sent, its outcome and the exact message sent, all as unchecked Strings.
 */
package peldalix.connect.pharmacy.database.models;

public class TransactionTable {

    private int id;
    private String product;
    private String quantity;
    private String mobileNumber;
    private String dateTime;
    /**
     * The tests store and expect success, fail or void here, and the logs screen picks each row's
     * icon from this value.
     */
    private String status;
    /**
     * A void sends this text followed by a space and VOID.
     */
    private String sms;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }
}
