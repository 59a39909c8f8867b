/*
 * Holds one task result record: a type code, task id, level, wrong-answer count, time, free-form
 * data and device id. It also carries string constants naming those fields and short codes for
 * each task type. Neither constructor sets deviceId, and the five-argument one also leaves data
 * null, so both stay null until their setters run.
 */
package com.brarilor.mobile.mindmathtricks.dao;

public class TaskStatistics {

    /**
     * These strings name the record and its fields, and some differ from the Java field names.
     * Example: WRONG is "wrong" while the field is wrongAnswers, and ID is "taskId".
     */
    public static final String TASK = "Task";
    public static final String TYPE = "type";
    public static final String TIME = "time";
    public static final String WRONG = "wrong";
    public static final String ID = "taskId";
    public static final String LEVEL = "level";
    public static final String DATA = "data";

    /**
     * Fixed task id of -1, named for wear tasks.
     */
    public static final int WEAR_TASK_ID = -1;

    /**
     * Type codes of two or three letters, each distinct. TaskStatistics.type holds one of them,
     * and they should be compared with equals.
     */
    public static final String TYPE_THEORY_TASK = "TT";
    public static final String TYPE_PRACTICE_TASK = "PT";
    public static final String TYPE_ENDURANCE_TASK = "ET";
    public static final String TYPE_COMPLEXITY_TASK = "CT";
    public static final String TYPE_BRAINSTORM_TASK = "BT";
    public static final String TYPE_MISTAKE_TASK = "MT";
    public static final String TYPE_RETURN_TO_THEORY = "RTT";
    public static final String TYPE_PRACTICE_TEXT_TASK ="PTT";
    public static final String TYPE_WEAR_RANDOM_TASK = "WRT";
    public static final String TYPE_READ_THEORY = "RT";
    public static final String TYPE_MULTIPLAYER_RANDOM_TASK = "MRT";
    public static final String DEVICE_ID = "deviceId";

    private String type;
    private int taskId;
    private int wrongAnswers;
    private int time;
    private int level;
    private String data;
    private String deviceId;




    public TaskStatistics() {
    }

    /**
     * Parameter order differs from field order: level comes before wrongAnswers and time. All
     * three are ints, so arguments in the wrong order still compile.
     */
    public TaskStatistics(String type, int taskId, int level, int wrongAnswers, int time) {
        this.type = type;
        this.taskId = taskId;
        this.level = level;
        this.wrongAnswers = wrongAnswers;
        this.time = time;

    }

    /**
     * Same argument order as the five-argument constructor, with data added at the end.
     */
    public TaskStatistics(String type, int taskId, int level, int wrongAnswers, int time, String data) {
        this.type = type;
        this.taskId = taskId;
        this.level = level;
        this.wrongAnswers = wrongAnswers;
        this.time = time;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getLevel() {
        return level;
    }

    public int getTaskId() {
        return taskId;
    }

    public int  getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public int getWrongAnswers() {
        return wrongAnswers;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWrongAnswers(int wrongAnswers) {
        this.wrongAnswers = wrongAnswers;
    }
}
