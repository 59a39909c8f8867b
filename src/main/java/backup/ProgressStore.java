/*
 * Holds the user's saved progress: a map of contents keyed by id, plus the achievements. It moves
 * that progress between the database, a byte array and back. One instance is built from the
 * database and another from the cloud bytes. merge is called on the cloud instance with the local
 * one, and it writes to the database only the contents and statistics where the cloud copy is
 * better. toBytes and the byte constructor share one byte layout, so both must change together.
 */
package backup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import app.storage.MindMathDatabase;
import app.training.Achievements;
import app.training.Content;

/**
 * The user's progress as saved to the cloud: the theory and training level of every content, and
 * the statistics.
 */
public class ProgressStore {

    /**
     * Keyed by content id; the byte constructor fills it using each content's own id.
     */
    private Map<Integer, Content> contents;
    private Achievements achievements;

    public ProgressStore(MindMathDatabase database) {
        contents = database.getAllContents();
        achievements = database.getStatistics();
    }

    /**
     * Reads what toBytes wrote: the number of contents, each content, then the statistics.
     */
    public ProgressStore(byte[] data) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        // The leading count sizes the map and bounds the loop; a count of 0 gives an empty map and
        // goes straight on to the statistics.
        int count = in.readInt();
        contents = new HashMap<>(count);
        for (int i = 0; i < count; i++) {
            Content content = Content.deserialize(in);
            // If an id appears twice, the content read last is kept.
            contents.put(content.getId(), content);
        }
        achievements = Achievements.deserialize(in);
        in.close();
    }

    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // The count must come before the contents, because the reader needs it to know how
            // many contents to read before the statistics.
            out.writeInt(contents.size());
            for (Content content : contents.values()) {
                content.serialize(out);
            }
            achievements.serialize(out);
            out.close();
        } catch (IOException e) {
            // Writing to memory does not fail.
        }
        return bytes.toByteArray();
    }

    /**
     * Writes to the database every content and the statistics where this progress is better than
     * the local one.
     */
    public void merge(MindMathDatabase database, ProgressStore local) {
        for (Content content : contents.values()) {
            // A cloud content with no local counterpart is skipped, not inserted.
            Content localContent = local.contents.get(content.getId());
            if (localContent != null && !content.isContentTheSame(localContent)
                    && content.isContentProgressBetter(localContent)) {
                database.updateLevels(content);
            }
        }
        // The statistics are written only when they differ from the local ones and are also
        // better.
        if (!achievements.equals(local.achievements) && achievements.isBetterResults(local.achievements)) {
            database.updateStatistics(achievements);
        }
    }
}
