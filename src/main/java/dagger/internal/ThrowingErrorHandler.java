package dagger.internal;

import java.util.List;

/**
 * An {@link Linker.ErrorHandler} implementation whose {@link #handleErrors(List)} throws an
 * exception if any errors occurred while creating the object graph.
 */
public final class ThrowingErrorHandler implements Linker.ErrorHandler {

    /**
     * An empty list does nothing. Otherwise all errors go into one IllegalStateException, each on
     * its own indented line.
     */
    @Override
    public final void handleErrors(List<String> errors) {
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
