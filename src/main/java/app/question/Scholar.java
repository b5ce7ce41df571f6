/*
 * Holds a scholar profile read field by field from a JSON object; the empty constructor leaves
 * every field at its default.
 */
package app.question;

import org.json.JSONException;
import org.json.JSONObject;

public class Scholar {
    public int id;
    public String name;
    public String qualifications;
    public String bio;
    public String country;
    public String countryCode;
    public String state;
    public String city;

    public Scholar() {
    }

    public Scholar(JSONObject object) throws JSONException {
        // The id string must parse as an int, or NumberFormatException propagates.
        Integer.parseInt(object.getString("id"));
        name = object.getString("name");
        qualifications = object.getString("qualifications");
        bio = object.getString("bio");
        country = object.getString("country");
        countryCode = object.getString("country_code");
        state = object.getString("state");
        city = object.getString("city");
    }
}
