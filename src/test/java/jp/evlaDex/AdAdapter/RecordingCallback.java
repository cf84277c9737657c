package jp.evlaDex.AdAdapter;

import java.util.List;

import jp.co.raltato.comic.callbacks.Callback;

/** An ad spot's callback for the tests: each call adds "complete", "cancel" or "failure" to the list. */
public final class RecordingCallback implements Callback {
    private final List<String> events;

    public RecordingCallback(List<String> events) {
        this.events = events;
    }

    @Override
    public void onComplete() {
        events.add("complete");
    }

    @Override
    public void onCancel() {
        events.add("cancel");
    }

    @Override
    public void onFailure(String reason) {
        events.add("failure");
    }
}
