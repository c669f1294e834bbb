/*
 * Carries one manufacturer row between the database and the screens as plain fields with no
 * checks, so every field stays null or zero until something sets it.
 */
package peldalix.connect.pharmacy.database.models;

public class ManufacturerTable {

    private int id;
    /**
     * ProductTable rows hold the same kind of code in their own manufacturerCode field, which ties
     * each product to its manufacturer.
     */
    private String manufacturerCode;
    private int priority;
    private String name;
    private String description;
    private String image;

    public void setId(int id) {
        this.id = id;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
