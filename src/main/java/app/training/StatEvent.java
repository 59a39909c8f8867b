/*
 * Carries one statistics record: a type code, task id, level, wrong-answer count, time, optional
 * data string and a device id. The class also defines string constants for field keys and type
 * codes. The constructors set everything except deviceId, which only setDeviceId fills.
 */
package app.training;

public class StatEvent {

    /**
     * Most key strings echo the field names; ID maps to "taskId", and WRONG maps to "wrong" rather
     * than to the field name wrongAnswers.
     */
    public static final String DATA = "data";
    public static final String DEVICE_ID = "deviceId";
    public static final String ID = "taskId";
    public static final String LEVEL = "level";
    public static final String TASK = "Task";
    public static final String TIME = "time";
    public static final String TYPE = "type";
    public static final String WRONG = "wrong";

    /**
     * These short codes are stored in the type field; nothing in this class checks that type
     * actually holds one of them.
     */
    public static final String TYPE_PRACTICE_TASK = "PT";
    public static final String TYPE_PRACTICE_TEXT_TASK = "PTT";
    public static final String TYPE_MISTAKE_TASK = "MT";
    public static final String TYPE_THEORY_TASK = "TT";
    public static final String TYPE_MULTIPLAYER_RANDOM_TASK = "MRT";
    public static final String TYPE_WEAR_RANDOM_TASK = "WRT";
    public static final String TYPE_BRAINSTORM_TASK = "BT";
    public static final String TYPE_ENDURANCE_TASK = "ET";
    public static final String TYPE_COMPLEXITY_TASK = "CT";
    public static final String TYPE_READ_THEORY = "RT";
    public static final String TYPE_RETURN_TO_THEORY = "RTT";
    /**
     * A fixed int task id of -1, suited to the int taskId field rather than the string type codes.
     */
    public static final int WEAR_TASK_ID = -1;

    private String deviceId;
    private String type;
    private int taskId;
    private int level;
    private int wrongAnswers;
    private int time;
    private String data;

    public StatEvent() {
    }

    /**
     * Leaves data null; the six-argument constructor is the one that sets it.
     */
    public StatEvent(String type, int taskId, int level, int wrongAnswers, int time) {
        this.type = type;
        this.taskId = taskId;
        this.level = level;
        this.wrongAnswers = wrongAnswers;
        this.time = time;
    }

    public StatEvent(String type, int taskId, int level, int wrongAnswers, int time, String data) {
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

    public int getTime() {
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
