/*
 * A job state with no handler list: getList returns null. isActive reports the flag fixed at
 * construction, and toString prints Empty{Active} or Empty{New}.
 */
package async.core;

import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.NodeList;

final class EmptyState implements Incomplete {
    private final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public NodeList getList() {
        return null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Empty{");
        builder.append(isActive() ? "Active" : "New");
        builder.append('}');
        return builder.toString();
    }
}
