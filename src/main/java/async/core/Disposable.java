/*
 * Declares one method through which an implementer releases what it holds.
 */
package async.core;

public interface Disposable {
    void dispose();
}
