// Handler of one path of the shop server replacement.
package shopserver;

public interface Endpoint {
    /** Returns Shop.ok(...) or Shop.fail(...); any other value is sent as the Data of a success reply. */
    Object handle(Call c) throws Exception;
}
