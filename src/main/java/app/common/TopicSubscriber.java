/*
 * Subscribes the device to Firebase Cloud Messaging topics, or unsubscribes it, according to
 * stored notification switches. subscribeDefaultTopics does anything only while the preference
 * subscribeToTopics is true. Any successful subscription sets that preference to false, so later
 * calls skip.
 */
package app.common;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class TopicSubscriber {


    public static void setTopicSubscribed(final String topic, boolean subscribe, final Context context) {
        if (subscribe) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // Only a successful subscribe clears the flag; failures leave
                                    // it set, so the next call tries again.
                                    PreferenceStore.putBoolean(context, "subscribeToTopics", false);
                                }
                            }
                        });
        } else {
            // The unsubscribe result is not observed, and it never changes the flag.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }

    }

    public static void subscribeDefaultTopics(Context context) {
        // If both switches are off, only unsubscribes run, so the flag stays true and this runs
        // again next time.
        if (PreferenceStore.getBoolean(context, "subscribeToTopics")) {
            TopicSubscriber.setTopicSubscribed("discounts", PreferenceStore.getBoolean(context, "discounts_notifications_switch"), context);
            TopicSubscriber.setTopicSubscribed("trainings", PreferenceStore.getBoolean(context, "training_notifications_switch"), context);
        }
    }
}
