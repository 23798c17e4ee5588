package backend;

/** The calls of post, image and comment actions (C). */
class CommentCalls {

	static void register(Backend backend) {
	}
}
