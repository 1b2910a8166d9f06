/*
 * Receives push tokens either one at a time or as a collection.
 */
package token;

import java.util.Collection;

/**
 * Takes the push tokens that Firebase issues to this device.
 */
public interface TokenHandler {

    void handleToken(String token);

    void process(Collection<String> tokens);
}
