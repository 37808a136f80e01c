// Stand-in server, not a Spigot type: every line the stand-in server prints goes through here, to
// standard output and to a list that tests read.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Output {

    private static final List<String> LINES = new ArrayList<>();

    private Output() {}

    public static synchronized void print(String line) {
        LINES.add(line);
        System.out.println(line);
    }

    /** The lines printed since the last call. */
    public static synchronized List<String> take() {
        List<String> copy = new ArrayList<>(LINES);
        LINES.clear();
        return copy;
    }
}
