package app.contract;

/**
 * The type AudioPlayer and AnswerPlayer keep NotificationService's binder as; the service's
 * LocalBinder implements it.
 */
public interface PlaybackBinder {
}
