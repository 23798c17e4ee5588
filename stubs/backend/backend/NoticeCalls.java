package backend;

/** The calls of notices, messages and settings (F). */
class NoticeCalls {

	static void register(Backend backend) {
	}
}
