/*
 * A raw HashMap of string keys to string values that reads and writes key=value lines. load splits
 * each line at its first '=' and skips lines without one. store writes every entry back as one
 * line in the map's iteration order and leaves the writer open for the caller.
 */
package biz.rendaria.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Properties extends HashMap {

    private static final long serialVersionUID = 1L;

    public final void load(Reader reader) throws IOException {
        BufferedReader bufferedReader = null;
        if (reader instanceof BufferedReader) {
            bufferedReader = (BufferedReader) reader;
        } else {
            bufferedReader = new BufferedReader(reader);
        }

        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
            // A limit of 2 splits only at the first '=', so "a=b=c" gives key "a" and value "b=c".
            // A line with no '=' yields one part and is dropped, and a repeated key overwrites the
            // earlier value.
            String[] strings = line.split("=", 2);
            if (strings.length > 1) {
                put(strings[0], strings[1]);
            }
        }
        // Closing the BufferedReader also closes the reader passed in.
        bufferedReader.close();
    }

    public final String getProperty(String key) {
        return (String) get(key);
    }

    public final void store(Writer writer) throws IOException {
        Set keys = keySet();
        Iterator iterator = keys.iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = (String) get(key);
            // A null value is written as empty, so key "x" mapped to null becomes "x=".
            if (value == null) {
                value = "";
            }
            String line = key + "=" + value + "\n";
            writer.write(line);
        }
    }

}
