/*
 * Session fixed to MessageCodec and TokenStore; it wraps host and port in a HostAddress before
 * passing everything to SessionBase.
 */
package unnamed;

public final class SessionAdapter extends SessionBase<MessageCodec, TokenStore> {
	public SessionAdapter(String host, int port, MessageCodec codec, TokenStore tokenStore) {
		super(new HostAddress(host, port), codec, tokenStore);
	}
}
