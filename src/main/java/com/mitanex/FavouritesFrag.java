package com.mitanex;

import android.support.v4.app.Fragment;

/**
 * The favourites screen. Nothing in the app stores favourites, so it shows nothing.
 */
public class FavouritesFrag extends Fragment {
}
