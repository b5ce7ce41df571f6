/*
 * Checks that Question and Scholar accept a JSON record only when every expected key is present,
 * using records in which every value is the string "7".
 */
package app.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    static final String ANSWER = "id question mode scholar city language date file_size file_url created_at updated_at";
    static final String SCHOLAR = "id name qualifications bio country country_code state city";

    /**
     * Sets each key from the space-separated list to "7", then removes missing; an empty name
     * matches none of those keys, so the record stays complete.
     */
    static JSONObject record(String keys, String missing) throws JSONException {
        JSONObject record = new JSONObject();
        for (String key : keys.split(" "))
            record.put(key, "7");
        record.remove(missing);
        return record;
    }

    /** Keys whose values are dropped must be there too. */
    @Test
    public void recordsWithAMissingKeyAreRefused() throws JSONException {
        // The string "7" comes back as the int 7 for id, while Scholar keeps city as a string.
        assertEquals(7, new Question(record(ANSWER, "")).id);
        assertEquals("7", new Scholar(record(SCHOLAR, "")).city);
        // Removing mode, updated_at or city must make the constructor throw JSONException.
        assertThrows(JSONException.class, () -> new Question(record(ANSWER, "mode")));
        assertThrows(JSONException.class, () -> new Question(record(ANSWER, "updated_at")));
        assertThrows(JSONException.class, () -> new Scholar(record(SCHOLAR, "city")));
    }
}
