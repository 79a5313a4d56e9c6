// Server replacement (stands in for the app's book server): the endpoints of one area.
package bookserver;

/**
 * One area of the server (user, books, shelf, ...). Each area adds its paths to the router;
 * {@link BookServer#areas} lists the areas.
 */
public interface Routes {
    void register(Router router);
}
