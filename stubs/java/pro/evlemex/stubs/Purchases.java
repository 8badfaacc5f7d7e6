package pro.evlemex.stubs;

import java.util.EnumSet;
import java.util.Set;

import pro.evlemex.core.AppSections;

/**
 * Stand-in for the store's purchase check of the pro features, which cannot be had here. It
 * answers unpaid: no section is bought and the variant is not extended. Only a test may grant a
 * section, through grantForTest.
 */
public class Purchases {
    private static final Set<AppSections.Section> granted = EnumSet.noneOf(AppSections.Section.class);

    public static boolean isPurchased(AppSections.Section section) {
        return granted.contains(section);
    }

    public static boolean isExtended() {
        return false;
    }

    /** For tests only: the section counts as bought from now on. */
    public static void grantForTest(AppSections.Section section) {
        granted.add(section);
    }

    /** For tests only: nothing is bought again. */
    public static void resetForTest() {
        granted.clear();
    }
}
