/*
 * Holds one quantity option of a product as plain fields: the text shown for it, the quantity kept
 * as a String rather than a number, and productCode, the code of the product it belongs to.
 */
package peldalix.connect.pharmacy.database.models;

public class ProductQuantityTable {

    private int id;
    private String description;
    private String quantity;
    private String productCode;

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
