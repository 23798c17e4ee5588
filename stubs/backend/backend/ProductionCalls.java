package backend;

/** The calls of works and rankings (G). */
class ProductionCalls {

	static void register(Backend backend) {
	}
}
