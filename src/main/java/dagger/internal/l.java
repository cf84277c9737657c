package dagger.internal;

import java.util.List;

/**
 * An {@link Linker.a_2} implementation whose {@link #a(List)} throws an
 * exception if any errors occurred while creating the object graph.
 */
public final class l implements Linker.a_2 {

    /**
     * An empty list does nothing. Otherwise all errors go into one IllegalStateException, each on
     * its own indented line.
     */
    @Override
    public final void a(List<String> errors) {
        if (errors.isEmpty()) {
            return;
        }

        StringBuilder message = new StringBuilder();
        message.append("Errors creating object graph:");
        for (String error : errors) {
            message.append("\n  ").append(error);
        }
        throw new IllegalStateException(message.toString());
    }

}
