/*
 * Holds one product row as plain fields: its code, a priority, its name, and manufacturerCode,
 * which ties it to a ManufacturerTable row, while ProductQuantityTable rows point back here
 * through productCode.
 */
package peldalix.connect.pharmacy.database.models;

public class ProductTable {

    private int id;
    private String code;
    private int priority;
    private String name;
    private String manufacturerCode;

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }
}
