package unnamed;

/**
 * Holds a single string field, collection_book_id.
 */
public class CollectionBookInfo {
    public String collection_book_id;
}
