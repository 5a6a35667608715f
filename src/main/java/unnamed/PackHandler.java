/*
 * Callback for decoded envelopes; PackDispatcher calls handle on the main looper.
 */
package unnamed;

/**
 * Handles the decoded packs of one id; Q and R name the sides it reads.
 */
public interface PackHandler<Q, R> {
    void handle(Envelope envelope);
}
