package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*  Reads the whole content of an InputStream into a String, line by line.
    The stream is closed afterwards. */

public class StreamReader {

    /**
     * Every line gets a trailing '\n', so "a\r\nb" comes back as "a\nb\n". On a read error, the
     * lines read so far are returned. The stream is always closed.
     */
    public final String readStream(InputStream stream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder stringBuilder = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }
}
