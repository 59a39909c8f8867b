/*
 * Describes one unit of training material, with its parent link, mode, images, theory text and
 * formulas, and tracks the player's progress in it as two integer levels. The theory level moves
 * through Level ids and the training level through CupLevel indexes. The setNext methods step each
 * level forward and stop at its cap. Only id and the two levels pass through serialize and
 * deserialize, so a read-back object carries progress but no descriptive data.
 */
package app.training;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.List;

import app.common.CupLevel;
import app.common.Level;

public class Content implements Serializable {

    /**
     * Caps used by the getNext methods; a level already at or above its cap maps to the cap
     * itself.
     */
    public static final int MAX_THEORY_LEVEL = 3;
    public static final int MAX_TRAINING_LEVEL = 9;
    public static final int ROOT_CONTENT_ID = 0;

    private int id;
    private String name;
    private String parentName;
    private int parentId;
    private int mode;
    private int numberOfLevels;
    private String images;
    private String theory;
    private List<Formula> formulas;

    private int theoryLevel;
    private int trainingLevel;

    public int getId() {
        return id;
    }

    public int getNumberOfLevels() {
        return numberOfLevels;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * Only a mode value of 1 counts as pro; any other value, including the default 0, does not.
     */
    public boolean isProContent() {
        return mode == 1;
    }

    public int getMode() {
        return mode;
    }

    public String getImages() {
        return images;
    }

    public String getTheory() {
        return theory;
    }

    public String getName() {
        return name;
    }

    public List<Formula> getFormulas() {
        return formulas;
    }

    public int getParentId() {
        return parentId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNumberOfLevels(int numberOfLevels) {
        this.numberOfLevels = numberOfLevels;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setTheory(String theory) {
        this.theory = theory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFormulas(List<Formula> formulas) {
        this.formulas = formulas;
    }

    public Level getTheoryLevel() {
        return Level.fromId(theoryLevel);
    }

    public CupLevel getTrainingLevel() {
        return CupLevel.fromIndex(trainingLevel);
    }

    /**
     * Clamps the step: theory level 2 returns Level.fromId(3), and level 3 returns Level.fromId(3)
     * again, so repeated calls at the top leave progress unchanged.
     */
    public Level getNextTheoryLevel() {
        if (theoryLevel + 1 <= MAX_THEORY_LEVEL) {
            return Level.fromId(theoryLevel + 1);
        }

        return Level.fromId(MAX_THEORY_LEVEL);
    }

    public CupLevel getNextTrainingLevel() {
        if (trainingLevel + 1 <= MAX_TRAINING_LEVEL) {
            return CupLevel.fromIndex(trainingLevel + 1);
        }

        return CupLevel.fromIndex(MAX_TRAINING_LEVEL);
    }

    /**
     * Groups training levels in threes by integer division: levels 0 to 2 give 0, 3 to 5 give 1, 6
     * to 8 give 2, and the cap 9 gives 3.
     */
    public int getTrainingLevelId() {
        return trainingLevel / 3;
    }

    public boolean isMaximumTheoryLevel() {
        return Level.fromId(theoryLevel).isProfessor();
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setTrainingLevel(int level) {
        this.trainingLevel = level;
    }

    public void setTheoryLevel(int level) {
        this.theoryLevel = level;
    }

    public void setNextTheoryLevel() {
        setTheoryLevel(getNextTheoryLevel().getId());
    }

    public void setNextTrainingLevel() {
        setTrainingLevel(getNextTrainingLevel().getIndex());
    }

    public boolean isTheoryAvailable() {
        return theory != null && !theory.isEmpty();
    }

    public boolean isImagesAvailable() {
        return images != null && !images.isEmpty();
    }

    /**
     * Compares only the two progress levels; id, name and every other field are ignored.
     */
    public boolean isContentTheSame(Content other) {
        return theoryLevel == other.theoryLevel && trainingLevel == other.trainingLevel;
    }

    /**
     * Each level must be at least the other's, so equal progress counts as better. A mixed case,
     * such as higher theory but lower training, returns false.
     */
    public boolean isContentProgressBetter(Content other) {
        return theoryLevel >= other.theoryLevel && trainingLevel >= other.trainingLevel;
    }

    /*
        Serialization
     */

    public void serialize(ObjectOutput out) throws IOException {
        // Writes three ints in the order id, theory level, training level; deserialize reads them
        // back in that same order.
        out.writeInt(id);
        out.writeInt(theoryLevel);
        out.writeInt(trainingLevel);
    }

    /**
     * The returned Content has only id and the two levels set; name, texts, images, formulas,
     * parentId and mode stay null or zero until set separately.
     */
    public static Content deserialize(ObjectInput in) throws IOException {
        Content content = new Content();
        content.setId(in.readInt());
        content.setTheoryLevel(in.readInt());
        content.setTrainingLevel(in.readInt());
        return content;
    }
}
