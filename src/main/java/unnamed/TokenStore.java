package unnamed;

/**
 * Session token holder; nothing reads a token from it.
 */
public class TokenStore {
}
