package app.listeners;

import com.lorlevia.PanoramaActivity;

import app.input.CommitRequest;

/**
 * Only pairs a PanoramaActivity with its CommitRequest; neither reference can be reassigned.
 */
public final class PanoramaHolder {
    public final PanoramaActivity activity;
    public final CommitRequest controller;

    public PanoramaHolder(PanoramaActivity activity, CommitRequest controller) {
        this.activity = activity;
        this.controller = controller;
    }
}
