/*
 * A plain serializable holder that pairs a string id and an int course id with a free-form string
 * payload. The no-argument constructor leaves both strings null and courseId at zero, while the
 * three-argument one sets all three fields.
 */
package app.training;

import java.io.Serializable;

public class CourseRecord implements Serializable {

    private String id;
    private int courseId;
    private String data;


    public CourseRecord() {
    }

    public CourseRecord(String id, int courseId, String data) {
        this.id = id;
        this.courseId = courseId;
        this.data = data;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }
}
