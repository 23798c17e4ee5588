package backend;

/** The calls of home, feed and posting (B). */
class PostCalls {

	static void register(Backend backend) {
	}
}
