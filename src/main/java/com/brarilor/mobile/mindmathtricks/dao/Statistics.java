/*
 * Plain mutable holder of eighteen int counters: total stars, three graduate-cap colours, nine
 * cups by size and metal, and separate tallies for brainstorm, endurance and complexity stars,
 * random multiplayer wins and stars per day. It has no logic: values enter through the full
 * constructor or the setters and come back unchanged through the getters. Nothing here adds
 * counters together or checks them against each other, so any totals or consistency between them
 * are the callers' job.
 */
package com.brarilor.mobile.mindmathtricks.dao;

public class Statistics {

	/**
	 * Every counter is a plain int with no range check, so negative or overflowed values are
	 * stored exactly as given.
	 */
	private int stars;
	private int blueGraduateCap;
	private int greenGraduateCap;
	private int redGraduateCap;

	/**
	 * The cups form a three-by-three grid: small, medium and big, each in bronze, silver and gold.
	 * Each cell has its own counter.
	 */
	private int smallBronzeCup;
	private int smallSilverCup;
	private int smallGoldenCup;

	private int mediumBronzeCup;
	private int mediumSilverCup;
	private int mediumGoldenCup;

	private int bigBronzeCup;
	private int bigSilverCup;
	private int bigGoldenCup;

	/**
	 * These per-mode tallies are kept apart from stars; no method here adds them into it.
	 */
	private int brainStormStars;
	private int multiplayerRandomWins;
	private int enduranceStars;
	private int complexityStars;
	private int starsPerDay;

	/**
	 * Leaves every counter at 0, for callers that fill only some fields through setters.
	 */
	public Statistics() {
	}

	/**
	 * Takes all eighteen counters by position in field order. Because every parameter is an int,
	 * two swapped arguments still compile and land in the wrong fields, so match the order
	 * exactly.
	 */
	public Statistics(int stars, int blueGraduateCap, int greenGraduateCap, int redGraduateCap, int smallBronzeCup,
					  int smallSilverCup, int smallGoldenCup, int mediumBronzeCup, int mediumSilverCup,
					  int mediumGoldenCup, int bigBronzeCup, int bigSilverCup, int bigGoldenCup, int brainStormStars,
					  int multiplayerRandomWins, int enduranceStars, int complexityStars, int starsPerDay) {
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

	/**
	 * The getters and setters below run in alphabetical order, not in constructor order.
	 */
	public int getBigBronzeCup() {
		return bigBronzeCup;
	}

	public int getBigGoldenCup() {
		return bigGoldenCup;
	}

	public int getBigSilverCup() {
		return bigSilverCup;
	}

	public int getBlueGraduateCap() {
		return blueGraduateCap;
	}

	public int getBrainStormStars() {
		return brainStormStars;
	}

	public int getComplexityStars() {
		return complexityStars;
	}

	public int getEnduranceStars() {
		return enduranceStars;
	}

	public int getGreenGraduateCap() {
		return greenGraduateCap;
	}

	public int getMediumBronzeCup() {
		return mediumBronzeCup;
	}

	public int getMediumGoldenCup() {
		return mediumGoldenCup;
	}

	public int getMediumSilverCup() {
		return mediumSilverCup;
	}

	public int getMultiplayerRandomWins() {
		return multiplayerRandomWins;
	}

	public int getRedGraduateCap() {
		return redGraduateCap;
	}

	public int getSmallBronzeCup() {
		return smallBronzeCup;
	}

	public int getSmallGoldenCup() {
		return smallGoldenCup;
	}

	public int getSmallSilverCup() {
		return smallSilverCup;
	}

	public int getStars() {
		return stars;
	}

	public int getStarsPerDay() {
		return starsPerDay;
	}

	public void setBigBronzeCup(int bigBronzeCup) {
		this.bigBronzeCup = bigBronzeCup;
	}

	public void setBigGoldenCup(int bigGoldenCup) {
		this.bigGoldenCup = bigGoldenCup;
	}

	public void setBigSilverCup(int bigSilverCup) {
		this.bigSilverCup = bigSilverCup;
	}

	public void setBlueGraduateCap(int blueGraduateCap) {
		this.blueGraduateCap = blueGraduateCap;
	}

	public void setBrainStormStars(int brainStormStars) {
		this.brainStormStars = brainStormStars;
	}

	public void setComplexityStars(int complexityStars) {
		this.complexityStars = complexityStars;
	}

	public void setEnduranceStars(int enduranceStars) {
		this.enduranceStars = enduranceStars;
	}

	public void setGreenGraduateCap(int greenGraduateCap) {
		this.greenGraduateCap = greenGraduateCap;
	}

	public void setMediumBronzeCup(int mediumBronzeCup) {
		this.mediumBronzeCup = mediumBronzeCup;
	}

	public void setMediumGoldenCup(int mediumGoldenCup) {
		this.mediumGoldenCup = mediumGoldenCup;
	}

	public void setMediumSilverCup(int mediumSilverCup) {
		this.mediumSilverCup = mediumSilverCup;
	}

	public void setMultiplayerRandomWins(int multiplayerRandomWins) {
		this.multiplayerRandomWins = multiplayerRandomWins;
	}

	public void setRedGraduateCap(int redGraduateCap) {
		this.redGraduateCap = redGraduateCap;
	}

	public void setSmallBronzeCup(int smallBronzeCup) {
		this.smallBronzeCup = smallBronzeCup;
	}

	public void setSmallGoldenCup(int smallGoldenCup) {
		this.smallGoldenCup = smallGoldenCup;
	}

	public void setSmallSilverCup(int smallSilverCup) {
		this.smallSilverCup = smallSilverCup;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public void setStarsPerDay(int starsPerDay) {
		this.starsPerDay = starsPerDay;
	}
}
