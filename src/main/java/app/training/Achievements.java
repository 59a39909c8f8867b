/*
 * Holds a fixed set of eighteen integer counters for one player's awards. It compares two such
 * sets either exactly or field by field, and writes or reads them as a flat run of ints. Counters
 * are filled through the all-argument constructor, the setters, or deserialize, which starts from
 * the empty constructor and sets each field in turn. The stream carries no field names, so
 * serialize and deserialize must walk the fields in the same order. isBetterResults and equals
 * also visit every field, so a new counter has to be added in all four places.
 */
package app.training;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Achievements {

    /**
     * Each counter is a plain int with no bounds check; the constructor and setters store negative
     * values as given.
     */
    private int stars;
    private int blueGraduateCap;
    private int greenGraduateCap;
    private int redGraduateCap;
    private int smallBronzeCup;
    private int smallSilverCup;
    private int smallGoldenCup;
    private int mediumBronzeCup;
    private int mediumSilverCup;
    private int mediumGoldenCup;
    private int bigBronzeCup;
    private int bigSilverCup;
    private int bigGoldenCup;
    private int brainStormStars;
    private int multiplayerRandomWins;
    private int enduranceStars;
    private int complexityStars;
    private int starsPerDay;

    /**
     * Leaves every counter at zero; deserialize starts from this and then overwrites each one from
     * the stream.
     */
    public Achievements() {
    }

    /**
     * Arguments follow the same order as the fields and as the serialized layout. Because every
     * parameter is an int, swapping two adjacent arguments still compiles and silently puts values
     * in the wrong counters.
     */
    public Achievements(int stars, int blueGraduateCap, int greenGraduateCap, int redGraduateCap,
                        int smallBronzeCup, int smallSilverCup, int smallGoldenCup,
                        int mediumBronzeCup, int mediumSilverCup, int mediumGoldenCup,
                        int bigBronzeCup, int bigSilverCup, int bigGoldenCup, int brainStormStars,
                        int multiplayerRandomWins, int enduranceStars, int complexityStars,
                        int starsPerDay) {
        this.stars = stars;
        this.blueGraduateCap = blueGraduateCap;
        this.greenGraduateCap = greenGraduateCap;
        this.redGraduateCap = redGraduateCap;
        this.smallBronzeCup = smallBronzeCup;
        this.smallSilverCup = smallSilverCup;
        this.smallGoldenCup = smallGoldenCup;
        this.mediumBronzeCup = mediumBronzeCup;
        this.mediumSilverCup = mediumSilverCup;
        this.mediumGoldenCup = mediumGoldenCup;
        this.bigBronzeCup = bigBronzeCup;
        this.bigSilverCup = bigSilverCup;
        this.bigGoldenCup = bigGoldenCup;
        this.brainStormStars = brainStormStars;
        this.multiplayerRandomWins = multiplayerRandomWins;
        this.enduranceStars = enduranceStars;
        this.complexityStars = complexityStars;
        this.starsPerDay = starsPerDay;
    }

    public int getStars() {
        return stars;
    }

    public int getBlueGraduateCap() {
        return blueGraduateCap;
    }

    public int getGreenGraduateCap() {
        return greenGraduateCap;
    }

    public int getRedGraduateCap() {
        return redGraduateCap;
    }

    public int getSmallBronzeCup() {
        return smallBronzeCup;
    }

    public int getSmallSilverCup() {
        return smallSilverCup;
    }

    public int getSmallGoldenCup() {
        return smallGoldenCup;
    }

    public int getMediumBronzeCup() {
        return mediumBronzeCup;
    }

    public int getMediumSilverCup() {
        return mediumSilverCup;
    }

    public int getMediumGoldenCup() {
        return mediumGoldenCup;
    }

    public int getBigBronzeCup() {
        return bigBronzeCup;
    }

    public int getBigSilverCup() {
        return bigSilverCup;
    }

    public int getBigGoldenCup() {
        return bigGoldenCup;
    }

    public int getBrainStormStars() {
        return brainStormStars;
    }

    public int getMultiplayerRandomWins() {
        return multiplayerRandomWins;
    }

    public int getEnduranceStars() {
        return enduranceStars;
    }

    public int getComplexityStars() {
        return complexityStars;
    }

    public int getStarsPerDay() {
        return starsPerDay;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public void setBlueGraduateCap(int blueGraduateCap) {
        this.blueGraduateCap = blueGraduateCap;
    }

    public void setGreenGraduateCap(int greenGraduateCap) {
        this.greenGraduateCap = greenGraduateCap;
    }

    public void setRedGraduateCap(int redGraduateCap) {
        this.redGraduateCap = redGraduateCap;
    }

    public void setSmallBronzeCup(int smallBronzeCup) {
        this.smallBronzeCup = smallBronzeCup;
    }

    public void setSmallSilverCup(int smallSilverCup) {
        this.smallSilverCup = smallSilverCup;
    }

    public void setSmallGoldenCup(int smallGoldenCup) {
        this.smallGoldenCup = smallGoldenCup;
    }

    public void setMediumBronzeCup(int mediumBronzeCup) {
        this.mediumBronzeCup = mediumBronzeCup;
    }

    public void setMediumSilverCup(int mediumSilverCup) {
        this.mediumSilverCup = mediumSilverCup;
    }

    public void setMediumGoldenCup(int mediumGoldenCup) {
        this.mediumGoldenCup = mediumGoldenCup;
    }

    public void setBigBronzeCup(int bigBronzeCup) {
        this.bigBronzeCup = bigBronzeCup;
    }

    public void setBigSilverCup(int bigSilverCup) {
        this.bigSilverCup = bigSilverCup;
    }

    public void setBigGoldenCup(int bigGoldenCup) {
        this.bigGoldenCup = bigGoldenCup;
    }

    public void setBrainStormStars(int brainStormStars) {
        this.brainStormStars = brainStormStars;
    }

    public void setMultiplayerRandomWins(int multiplayerRandomWins) {
        this.multiplayerRandomWins = multiplayerRandomWins;
    }

    public void setEnduranceStars(int enduranceStars) {
        this.enduranceStars = enduranceStars;
    }

    public void setComplexityStars(int complexityStars) {
        this.complexityStars = complexityStars;
    }

    public void setStarsPerDay(int starsPerDay) {
        this.starsPerDay = starsPerDay;
    }

    /**
     * Returns true only when every counter here is greater than or equal to the matching counter
     * in the argument, so two equal sets each count as better than the other. It is a partial
     * order: with stars 5 against 3 but enduranceStars 1 against 2, the call returns false in both
     * directions.
     */
    public boolean isBetterResults(Object Obj) {
        // The cast is unchecked. A null argument passes the cast and then throws
        // NullPointerException on the first field access, and any other type throws
        // ClassCastException; equals returns false in both cases instead.
        Achievements that = (Achievements) Obj;

        // The && chain stops at the first counter that is lower than the other's, so the remaining
        // fields are not read.
        return (stars >= that.stars &&
                blueGraduateCap >= that.blueGraduateCap &&
                greenGraduateCap >= that.greenGraduateCap &&
                redGraduateCap >= that.redGraduateCap &&
                smallBronzeCup >= that.smallBronzeCup &&
                smallSilverCup >= that.smallSilverCup &&
                smallGoldenCup >= that.smallGoldenCup &&
                mediumBronzeCup >= that.mediumBronzeCup &&
                mediumSilverCup >= that.mediumSilverCup &&
                mediumGoldenCup >= that.mediumGoldenCup &&
                bigBronzeCup >= that.bigBronzeCup &&
                bigSilverCup >= that.bigSilverCup &&
                bigGoldenCup >= that.bigGoldenCup &&
                brainStormStars >= that.brainStormStars &&
                multiplayerRandomWins >= that.multiplayerRandomWins &&
                enduranceStars >= that.enduranceStars &&
                complexityStars >= that.complexityStars &&
                starsPerDay >= that.starsPerDay);
    }

    @Override
    public boolean equals(Object Obj) {
        // A call with the same reference returns true before any field is compared.
        if (this == Obj) return true;
        // getClass is compared rather than instanceof, so a subclass instance never equals a plain
        // Achievements, even with identical counters.
        if (Obj == null || getClass() != Obj.getClass()) return false;

        Achievements that = (Achievements) Obj;

        // All eighteen counters must match exactly; whenever this holds, isBetterResults also
        // returns true in both directions.
        return stars == that.stars &&
                blueGraduateCap == that.blueGraduateCap &&
                greenGraduateCap == that.greenGraduateCap &&
                redGraduateCap == that.redGraduateCap &&
                smallBronzeCup == that.smallBronzeCup &&
                smallSilverCup == that.smallSilverCup &&
                smallGoldenCup == that.smallGoldenCup &&
                mediumBronzeCup == that.mediumBronzeCup &&
                mediumSilverCup == that.mediumSilverCup &&
                mediumGoldenCup == that.mediumGoldenCup &&
                bigBronzeCup == that.bigBronzeCup &&
                bigSilverCup == that.bigSilverCup &&
                bigGoldenCup == that.bigGoldenCup &&
                brainStormStars == that.brainStormStars &&
                multiplayerRandomWins == that.multiplayerRandomWins &&
                enduranceStars == that.enduranceStars &&
                complexityStars == that.complexityStars &&
                starsPerDay == that.starsPerDay;
    }

    /*
        Serialization
     */

    public void serialize(ObjectOutput out) throws IOException {
        // Writes the counters as eighteen consecutive ints with no header, count or field tags.
        // deserialize reads them back purely by position, so this order is the format.
        out.writeInt(stars);
        out.writeInt(blueGraduateCap);
        out.writeInt(greenGraduateCap);
        out.writeInt(redGraduateCap);
        out.writeInt(smallBronzeCup);
        out.writeInt(smallSilverCup);
        out.writeInt(smallGoldenCup);
        out.writeInt(mediumBronzeCup);
        out.writeInt(mediumSilverCup);
        out.writeInt(mediumGoldenCup);
        out.writeInt(bigBronzeCup);
        out.writeInt(bigSilverCup);
        out.writeInt(bigGoldenCup);
        out.writeInt(brainStormStars);
        out.writeInt(multiplayerRandomWins);
        out.writeInt(enduranceStars);
        out.writeInt(complexityStars);
        out.writeInt(starsPerDay);
    }

    /**
     * Rebuilds an instance by reading eighteen ints in the order serialize wrote them. If the
     * stream ends early, readInt throws EOFException and the partly filled object is never
     * returned.
     */
    public static Achievements deserialize(ObjectInput in) throws IOException {
        // Starts from the all-zero instance; after a complete read every field has been
        // overwritten, so no zero default remains.
        Achievements achievements = new Achievements();
        achievements.setStars(in.readInt());
        achievements.setBlueGraduateCap(in.readInt());
        achievements.setGreenGraduateCap(in.readInt());
        achievements.setRedGraduateCap(in.readInt());
        achievements.setSmallBronzeCup(in.readInt());
        achievements.setSmallSilverCup(in.readInt());
        achievements.setSmallGoldenCup(in.readInt());
        achievements.setMediumBronzeCup(in.readInt());
        achievements.setMediumSilverCup(in.readInt());
        achievements.setMediumGoldenCup(in.readInt());
        achievements.setBigBronzeCup(in.readInt());
        achievements.setBigSilverCup(in.readInt());
        achievements.setBigGoldenCup(in.readInt());
        achievements.setBrainStormStars(in.readInt());
        achievements.setMultiplayerRandomWins(in.readInt());
        achievements.setEnduranceStars(in.readInt());
        achievements.setComplexityStars(in.readInt());
        achievements.setStarsPerDay(in.readInt());
        // Returns a new object on each call, with the stream advanced past exactly the eighteen
        // ints read.
        return achievements;
    }

}
