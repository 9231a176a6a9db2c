// Stand-in for the androidx notification helpers: the builder hands on to Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public class h {
    public static class d {
        private final Notification.Builder builder;

        public d(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** Ongoing. */
        public d a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** Small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Priority. */
        public d d(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Category. */
        public d a(String category) {
            builder.setCategory(category);
            return this;
        }

        /** Builds the notification. */
        public Notification b() {
            return builder.build();
        }
    }
}
