/*
 * Looks the string up through the fragment's resources on each call, so the match follows the
 * current locale. The fragment must be attached for getResources to succeed.
 */
package strings;

import androidx.fragment.app.Fragment;

/**
 * Service tiles are told apart by their label text: a tile matches a service when its label is
 * exactly the fragment's string resource for that service.
 */
public final class TitleMatcher {

    private TitleMatcher() {
    }

    public static boolean isTitleMatch(Fragment fragment, int stringRes, String title) {
        // The match is exact and case-sensitive, and a null title gives false.
        return fragment.getResources().getString(stringRes).equals(title);
    }
}
