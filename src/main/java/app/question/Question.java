/*
 * Holds one question record parsed from a JSON object; every key read is required, since
 * org.json's getString throws JSONException when one is missing.
 */
package app.question;

import org.json.JSONException;
import org.json.JSONObject;

public class Question {
    public int id;
    public String question;
    public String scholar;
    public String city;
    public String fileUrl;
    public String createdAt;
    public String language;
    public int index;
    public Question(JSONObject object) throws JSONException {
        // id arrives as a string; a non-numeric value throws NumberFormatException.
        id = Integer.parseInt(object.getString("id"));
        question = object.getString("question");
        // These values are not kept, but a missing key still makes construction fail.
        object.getString("mode");
        scholar = object.getString("scholar");
        city = object.getString("city");
        language = object.getString("language");
        object.getString("date");
        object.getString("file_size");
        fileUrl = object.getString("file_url");
        createdAt = object.getString("created_at");
        object.getString("updated_at");
    }

    public String getLanguage() {
        return language;
    }
}
