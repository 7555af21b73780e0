package background;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the video id out of a YouTube link: watch?v=ID, youtu.be/ID or embed/ID.
 */
public class YouTubeVideoIdGet {

    private static final Pattern VIDEO_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/)([A-Za-z0-9_-]{11})");

    /**
     * Returns the id, or null when the link holds none.
     */
    public static String getYouTubeVideoId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = VIDEO_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }
}
