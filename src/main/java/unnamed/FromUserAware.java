/*
 * Single setter that lets a request's sender id be filled in later.
 */
package unnamed;

/**
 * A request that carries the sender's user id, stamped again when packs queued before Hi are sent.
 */
public interface FromUserAware {
    void setFromUserId(long fromUserId);
}
