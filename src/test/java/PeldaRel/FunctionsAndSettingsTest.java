package PeldaRel;

import static org.junit.Assert.*;

import org.junit.Test;

public class FunctionsAndSettingsTest {
    @Test
    public void upperTakesExactlyOneArgument() throws Exception {
        UpperCaseFunction upper = new UpperCaseFunction();
        assertEquals("ABC1", upper.evaluate(new String[] {"aBc1"}));
        // A null argument is expected to give null, while a second argument is rejected with the
        // one-parameter message.
        assertNull(upper.evaluate(new String[] {null}));
        FunctionException e = assertThrows(FunctionException.class, () -> upper.evaluate(new String[] {"a", "b"}));
        assertEquals("You must set one parameter.", e.getMessage());
    }

    @Test
    public void ncharGivesTheCharacterOfACode() throws Exception {
        NcharFunction nchar = new NcharFunction();
        assertEquals("A", nchar.evaluate(new String[] {"65"}));
        // A code above 65535, such as 70000, and non-numeric text are both expected to give null;
        // only a missing argument throws.
        assertNull(nchar.evaluate(new String[] {"70000"}));
        assertNull(nchar.evaluate(new String[] {"x"}));
        FunctionException e = assertThrows(FunctionException.class, () -> nchar.evaluate(new String[0]));
        // The exception's source field is expected to name the function that raised it.
        assertEquals("NcharFunction", e.source);
    }

    @Test
    public void getlengthCountsCharacters() throws Exception {
        StringLengthFunction length = new StringLengthFunction();
        // "héllo" is five chars but six UTF-8 bytes, so the expected 5 shows the count is in
        // characters; null input counts as 0.
        assertEquals("5", length.evaluate("héllo", new String[0]));
        assertEquals("0", length.evaluate(null, new String[0]));
    }

    @Test
    public void supportTransactionIsReadFromItsTextSetting() throws Exception {
        SettingContext settings = DriverConfig.settings;
        assertTrue(settings.getBoolean("SupportTransaction", true));
        TextSetting setting = new TextSetting(settings);
        // Once a TextSetting is registered, its text decides the value: a fresh one reads false,
        // and "TRUE" in capitals reads true.
        settings.put("SupportTransaction", setting);
        try {
            assertFalse(settings.getBoolean("SupportTransaction", false));
            setting.setValue("TRUE");
            assertTrue(settings.getBoolean("SupportTransaction", false));
        } finally {
            // DriverConfig.settings is static and shared, so the entry is removed in finally to
            // keep other tests unaffected even when an assertion fails.
            settings.remove("SupportTransaction");
        }
    }

    @Test
    public void progressKeepsTheLastPercentWhenTotalIsZero() {
        ProgressTracker tracker = new ProgressTracker();
        // With no total yet the result is -1. With total 200, 50 gives 25 (50 * 100 / 200). A
        // total of zero keeps the last value, 25, and reset brings back -1.
        assertEquals(-1, tracker.computePercent(5));
        tracker.setTotal(200);
        assertEquals(25, tracker.computePercent(50));
        tracker.setTotal(0);
        assertEquals(25, tracker.computePercent(80));
        tracker.reset();
        assertEquals(-1, tracker.computePercent(80));
    }
}
