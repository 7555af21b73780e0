/*
 * Reuses every field and accessor of LatestVideosGetSet unchanged, adding nothing.
 */
package adapter;

public class MostViewedGetSet extends LatestVideosGetSet {
}
