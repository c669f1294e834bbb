/*
 * Gson fills the private fields by name through reflection, so there are no setters and each field
 * name must match its JSON key. A key missing from the answer leaves its field null or 0, so
 * result, product and quantity can be null rather than empty arrays.
 */
package peldalix.connect.pharmacy.http.models;

/**
 * A catalogue answer: a status and the manufacturers, each holding its products, each holding its
 * quantities, under the names of Constants.QUERY_FORMAT.
 */
public class ListResponse {

    private int status;
    private Manufacturer[] result;

    public int getStatus() {
        return status;
    }

    public Manufacturer[] getResult() {
        return result;
    }

    public static class Manufacturer {
        private String code;
        private int priority;
        private String name;
        private String description;
        private String image;
        /**
         * Each product carries its own quantity array, so one answer holds the whole catalogue
         * tree.
         */
        private Product[] product;

        public String getCode() {
            return code;
        }

        public int getPriority() {
            return priority;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public Product[] getProduct() {
            return product;
        }
    }

    public static class Product {
        private String code;
        private int priority;
        private String name;
        private Quantity[] quantity;

        public String getCode() {
            return code;
        }

        public int getPriority() {
            return priority;
        }

        public String getName() {
            return name;
        }

        public Quantity[] getQuantity() {
            return quantity;
        }
    }

    public static class Quantity {
        private String description;
        /**
         * The quantity stays a String, as in ProductQuantityTable, so nothing is parsed here.
         */
        private String quantity;

        public String getDescription() {
            return description;
        }

        public String getQuantity() {
            return quantity;
        }
    }
}
