/*
 * Answers a chat from outside the chat app by replaying the reply action on its notification. The
 * text is placed in an intent as the RemoteInput result, and the action's PendingIntent is sent.
 * packageName is stored but sendReply does not use it.
 */
package the.bluetick.notifications.model;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The reply action of one posted chat notification (the action carrying a RemoteInput), kept so a
 * reply can be sent through it later.
 */
public class NotificationRecord {
    final Notification.Action replyAction;
    final String packageName;

    public NotificationRecord(Notification.Action replyAction, String packageName) {
        this.replyAction = replyAction;
        this.packageName = packageName;
    }

    /**
     * Fills every RemoteInput of the reply action with text and sends the action's PendingIntent.
     */
    public void sendReply(Context context, String text) throws PendingIntent.CanceledException {
        RemoteInput[] remoteInputs = replyAction.getRemoteInputs();
        Bundle results = new Bundle();
        for (RemoteInput remoteInput : remoteInputs) {
            // Every input gets the same text under its own result key, so an action with several
            // inputs receives the reply in each one.
            results.putCharSequence(remoteInput.getResultKey(), text);
        }
        Intent intent = new Intent();
        RemoteInput.addResultsToIntent(remoteInputs, intent, results);
        // Throws CanceledException when the PendingIntent has been cancelled by its owner, so
        // callers must handle it.
        replyAction.actionIntent.send(context, 0, intent);
    }
}
