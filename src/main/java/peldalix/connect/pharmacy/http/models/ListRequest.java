/*
 * There are only setters because Gson reads the private fields itself; a field left unset is null,
 * and Gson leaves nulls out of the JSON by default.
 */
package peldalix.connect.pharmacy.http.models;

/**
 * The body of a catalogue query, serialized by Gson under these field names.
 */
public class ListRequest {

    private String secret_key;
    private String query;
    private String unique_id;

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }
}
