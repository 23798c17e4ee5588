package backend;

/** The calls of quizzes and questions (H). */
class QuestionCalls {

	static void register(Backend backend) {
	}
}
