/*
 * Holds one controller built from a pipe-delimited message, with its display label, the tag it is
 * addressed by, its ranking values and its list position. compareTo puts higher scores first and
 * breaks ties by lower sub-rank.
 */
package app.devices;

public class Device implements Comparable<Device> {
	private String name;
	private String version;
	private String label;
	private String tag;
	private int subRank;
	private int score;
	private int index;
	private final String legacyVersion = "14";
	/**
	 * hasCurrentVersion accepts only this exact string.
	 */
	private final String currentVersion = "17";

	public Device() {
	}

	/**
	 * Token 0 is the message kind (DeviceManager passes the whole "di" message) and is skipped;
	 * "di|Pad|17|Kid" gives name Pad, version 17, label Kid. Fewer than four tokens throws
	 * ArrayIndexOutOfBoundsException, and split drops trailing empty fields, so "di|Pad|17|" fails
	 * too.
	 */
	public static Device parse(String data) {
		Device device = new Device();
		String[] tokens = data.split("\\|");
		device.setName(tokens[1]);
		device.setVersion(tokens[2]);
		device.setLabel(tokens[3]);
		return device;
	}

	@Override
	public int compareTo(Device another) {
		// Scores 5 and 3 return -1, so the device with score 5 sorts first.
		if (this.getScore() > another.getScore()) {
			return -1;
		} else if (this.getScore() != another.getScore()) {
			return 1;
		} else if (this.getSubRank() > another.getSubRank()) {
			return 1;
		} else if (this.getSubRank() == another.getSubRank()) {
			return 0;
		} else {
			return -1;
		}
	}

	public String getTag() {
		return tag;
	}

	public int getScore() {
		return score;
	}

	public int getSubRank() {
		return subRank;
	}

	public String getDisplayName() {
		// A label equal to the name shows only the name; otherwise it is "Kid / Pad". A null name
		// throws NullPointerException.
		return name.equals(label) ? name : (label + " / " + name);
	}

	/**
	 * The "di" message names no form factor, so a controller counts as a phone.
	 */
	public boolean isTablet() {
		return false;
	}

	public int getIndex() {
		return index;
	}

	public String getLabel() {
		return label;
	}

	public boolean hasCurrentVersion() {
		// A null version throws NullPointerException here.
		return version.equals(currentVersion);
	}

	public void setSubRank(int pRank) {
		this.subRank = pRank;
	}

	public void setIndex(int pIndex) {
		this.index = pIndex;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
