package backend;

/** The calls of people (E). */
class UserCalls {

	static void register(Backend backend) {
	}
}
