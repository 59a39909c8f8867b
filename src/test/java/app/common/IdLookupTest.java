/*
 * Checks that ids map back to MenuSection, ExerciseType and Level values, and which ids give null.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Page, exercise and theory-level ids as deep links, saved state and the database give them back. */
public class IdLookupTest {

    @Test
    public void menuSectionFromId() {
        for (MenuSection section : MenuSection.values()) {
            if (section != MenuSection.ENTER_INVITE_CODE) {
                // Every section other than the invite code must map back from its own id.
                assertEquals(section, MenuSection.fromId(section.getId()));
            }
        }
        // the invite code has no page of its own
        assertNull(MenuSection.fromId(MenuSection.ENTER_INVITE_CODE.getId()));
        // Unknown ids, whether too high or negative, give null rather than a default section.
        assertNull(MenuSection.fromId(999));
        assertNull(MenuSection.fromId(-1));
    }

    @Test
    public void exerciseTypeFromId() {
        // Only these types are checked; they are listed by hand rather than taken from values().
        for (ExerciseType type : new ExerciseType[]{ExerciseType.QUALITY, ExerciseType.SPEED, ExerciseType.RESULT,
                ExerciseType.THEORY, ExerciseType.MULTIPLAYER, ExerciseType.MISTAKE, ExerciseType.ENDURANCE,
                ExerciseType.COMPLEXITY}) {
            assertEquals(type, ExerciseType.fromId(type.getId()));
        }
        // the default a fragment reads when no mode was saved
        assertNull(ExerciseType.fromId(-1));
    }

    @Test
    public void levelFromIdAndItsParent() {
        for (Level level : Level.values()) {
            assertEquals(level, Level.fromId(level.getId()));
        }
        // The fixed id 4 pins the stored numbering, so reordering Level makes this fail. STUDENT
        // and MASTER report the parent ids 0 and 1.
        assertEquals(Level.PROFESSOR, Level.fromId(4));
        assertEquals(0, Level.STUDENT.getParentId());
        assertEquals(1, Level.MASTER.getParentId());
    }
}
