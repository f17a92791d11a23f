/*
 * Picks out the action of a posted notification that a reply can be typed into and wraps it for
 * later use. Callers get null when no such action exists and must check for it.
 */
package the.bluetick.notifications;

import android.app.Notification;

import the.bluetick.notifications.model.NotificationRecord;

public class NotificationRecordFactory {

    /**
     * Returns a record of the notification's reply action (the first action with a RemoteInput),
     * or null when it has none.
     */
    public static NotificationRecord create(Notification notification, String packageName) {
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                // Actions with an empty RemoteInput array count as having no reply field. The
                // search stops at the first match, so later reply actions are ignored.
                if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
                    return new NotificationRecord(action, packageName);
                }
            }
        }
        return null;
    }
}
