// Server replacement (stands in for the app's book server): one endpoint's handler.
package bookserver;

/**
 * Answers one endpoint path.
 */
public interface Route {
    Reply handle(Request req) throws Exception;
}
