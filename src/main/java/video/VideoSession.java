package video;

/**
 * A new session for the gold-video prompt, begun when the app goes to the background; the
 * application resets the prompt's stored message beside it.
 */
public class VideoSession {
}
