/*
 * A single-method hook that receives a ByteStream through handle.
 */
package unnamed;

public interface Callback {
    void handle(ByteStream stream);
}
