package backend;

/** The calls of dimensions (D). */
class DimensionCalls {

	static void register(Backend backend) {
	}
}
