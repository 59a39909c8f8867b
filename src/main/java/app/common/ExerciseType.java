/*
 * Defines the exercise modes, each with a fixed numeric id, a log title and a label resource;
 * fromId maps stored ids back to modes, and three predicates group the modes into timed,
 * multi-select and race sets.
 */
package app.common;

import com.brarilor.mobile.mindmathtricks.R;

public enum ExerciseType {

	QUALITY(0, "Training: Quality", R.string.exercise_type_quality),
	SPEED(1, "Training: Speed", R.string.exercise_type_quality),
	RESULT(2, "Training: Result", R.string.exercise_type_quality),
	TEXT_TASKS(3, "Text Tasks", R.string.exercise_type_quality),
	THEORY(4, "Theory", R.string.exercise_type_quality),
	MULTIPLAYER(5, "Multiplayer", R.string.exercise_type_quality),
	MISTAKE(6, "Mistakes", R.string.exercise_type_quality),
	ENDURANCE(7, "Training: Result", R.string.exercise_type_quality),
	COMPLEXITY(8, "Training: Complexity", R.string.exercise_type_quality),
	;

	private int id;
	private String title;
	private int labelResId;

	/**
	 * Unknown ids return null, so callers must handle null.
	 */
	public static ExerciseType fromId(int id) {
		// Checks each constant's id in turn: fromId(7) returns ENDURANCE, while 9 or a negative id
		// returns null.
		if (QUALITY.getId() == id) {
			return QUALITY;
		}
		if (SPEED.getId() == id) {
			return SPEED;
		}
		if (THEORY.getId() == id) {
			return THEORY;
		}
		if (RESULT.getId() == id) {
			return RESULT;
		}
		if (TEXT_TASKS.getId() == id) {
			return TEXT_TASKS;
		}
		if (MULTIPLAYER.getId() == id) {
			return MULTIPLAYER;
		}
		if (MISTAKE.getId() == id) {
			return MISTAKE;
		}
		if (ENDURANCE.getId() == id) {
			return ENDURANCE;
		}
		if (COMPLEXITY.getId() == id) {
			return COMPLEXITY;
		}
		return null;
	}

	ExerciseType(int id, String title, int labelResId) {
		this.id = id;
		this.title = title;
		this.labelResId = labelResId;
	}

	public int getId() {
		return id;
	}

	public int getLabelResId() {
		return labelResId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isTimed() {
		// Four modes are timed, MULTIPLAYER among them; SPEED is not.
		return this == RESULT || this == ENDURANCE || this == COMPLEXITY || this == MULTIPLAYER;
	}

	/**
	 * The types practised over several selected topics at once.
	 */
	public boolean isMultiSelectMode() {
		return this == RESULT || this == ENDURANCE || this == COMPLEXITY;
	}

	public boolean isRaceMode() {
		// SPEED and RESULT race; RESULT is the only mode in all three groups.
		return this == RESULT || this == SPEED;
	}

}
