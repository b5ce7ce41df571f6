/*
 * Tests Intrinsics' null and equality checks: the exception types and messages for a null value or
 * parameter, which frame the stack trace starts at, and equality that tolerates nulls.
 */
package d.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NullCheckTest {

    /** Checks a parameter as Kotlin's checkParameterIsNotNull does, for the method that calls it. */
    static void need(Object value, String name) {
        // The expected message names the test method that calls need, so
        // throwParameterIsNullException must report need's caller rather than need itself.
        if (value == null)
            Intrinsics.throwParameterIsNullException(name);
    }

    @Test
    public void nullValueNamesItAndHidesTheHelper() {
        Intrinsics.checkExpressionValueIsNotNull("x", "value");
        Exception e = assertThrows(IllegalStateException.class, () -> Intrinsics.checkExpressionValueIsNotNull(null, "value"));
        assertEquals("value must not be null", e.getMessage());
        // The top stack frame must be this test class, so the helper's own frames are stripped
        // from the trace.
        assertEquals(NullCheckTest.class.getName(), e.getStackTrace()[0].getClassName());
    }

    @Test
    public void nullParameterNamesItAndItsMethod() {
        try {
            need(null, "param");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Parameter specified as non-null is null: method d.a.a.NullCheckTest."
                    + "nullParameterNamesItAndItsMethod, parameter param", e.getMessage());
        }
    }

    @Test
    public void equalityAllowsNulls() {
        assertTrue(Intrinsics.areEqual(null, null));
        assertFalse(Intrinsics.areEqual(null, "x"));
        assertFalse(Intrinsics.areEqual("x", null));
        // new String makes a distinct object, so this passes only if areEqual compares with equals
        // rather than identity.
        assertTrue(Intrinsics.areEqual("x", new String("x")));
    }
}
