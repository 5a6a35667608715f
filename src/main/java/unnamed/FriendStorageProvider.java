/*
 * Single accessor returning the FileStorage that holds the friends.
 */
package unnamed;

/**
 * Gives a fragment its host activity's friend repository.
 */
public interface FriendStorageProvider {
    FileStorage getFriendRepository();
}
