package unnamed;

/**
 * Session token holder; nothing in this version reads a token from it.
 */
public class TokenStore {
}
