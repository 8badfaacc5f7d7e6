/*
 * Pins down the number and string helpers with fixed examples. It covers decimal formatting and
 * parsing with either separator, an exclusive random range, integer parsing with defaults,
 * percentages, plural forms, and list and path helpers.
 */
package pro.sytelor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberUtilsTest {

    @Test
    public void decimalsUseTheGivenSeparator() {
        // Without a separator argument a comma is used. 12345.678 rounds to 12345.68 with no
        // grouping, and 3.0 loses its zero decimals entirely.
        assertEquals("3,14", NumberUtils.formatDecimal(3.14159, 2));
        assertEquals("12345.68", NumberUtils.formatDecimal(12345.678, 2, "."));
        assertEquals("3", NumberUtils.formatDecimal(3.0, 2, "."));
    }

    @Test
    public void anExclusiveRangeLeavesOutItsEnd() {
        // randomInt(4, 5) leaves out 5, so every one of 50 draws must be 4.
        for (int i = 0; i < 50; i++) {
            assertEquals(4, NumberUtils.randomInt(4, 5));
        }
    }

    @Test
    public void typedNumbersFallBackToTheDefault() {
        assertEquals(14, NumberUtils.parseIntOr("14", 1));
        assertEquals(1, NumberUtils.parseIntOr("", 1));
        assertEquals(1, NumberUtils.parseIntOr("two", 1));
        // Zero falls back to the default just as unparsable text does. parseIntSafe gives 0 when
        // there is a leading space, and parseDecimal accepts a comma as the separator.
        assertEquals(1, NumberUtils.parseIntOr("0", 1));
        assertEquals(0, NumberUtils.parseIntSafe(" -5"));
        assertEquals(3.5, NumberUtils.parseDecimal("3,5"), 0);
    }

    @Test
    public void percentTruncatesAndSurvivesAZeroTotal() {
        // Division truncates, so 1 of 3 gives 33, and a zero total gives 0 instead of throwing.
        // Long values of 5e9 and 1e10 give 50 without overflow.
        assertEquals(33, NumberUtils.percent(1, 3));
        assertEquals(0, NumberUtils.percent(5, 0));
        assertEquals(50L, NumberUtils.percent(5_000_000_000L, 10_000_000_000L));
    }

    @Test
    public void pluralFormsFollowTheLastDigits() {
        String[] forms = {"one", "few", "many"};
        // Forms are picked by the last digits. 21 ends in 1 and gives one, 3 gives few, 12 is in
        // the teens and gives many, and 5 gives many.
        assertEquals("one", StringUtils.pluralize(21, forms));
        assertEquals("few", StringUtils.pluralize(3, forms));
        assertEquals("many", StringUtils.pluralize(12, forms));
        assertEquals("many", StringUtils.pluralize(5, forms));
    }

    @Test
    public void literalSplitAndRowMerge() throws Exception {
        // split treats = literally, so b?c stays whole. merge fills the null in the first array
        // from the second and appends the extra item, giving x, def, 3.
        assertEquals(java.util.Arrays.asList("a", "b?c"), ListUtils.split("=", "a=b?c"));
        assertEquals("[\"x\",\"def\",3]", ListUtils.merge(new org.json.JSONArray("[\"x\",null]"),
                new org.json.JSONArray("[\"d\",\"def\",3]")).toString());
        assertEquals("/repo/", FileUtils.trimPath("/repo//", -1));
        assertEquals("/a/b", ListUtils.join("/", java.util.Arrays.asList("", "a", "b")));
    }
}
