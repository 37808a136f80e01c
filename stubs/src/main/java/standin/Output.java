// Stand-in server, not a Spigot type: every line the stand-in server prints goes through here, to
// a list that tests read and, at the console, to standard output.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Output {

    private static final List<String> LINES = new ArrayList<>();
    /** Set by the console's main. */
    static boolean echo = false;

    private Output() {}

    public static synchronized void print(String line) {
        LINES.add(line);
        if (echo) System.out.println(line);
    }

    /** The lines printed since the last call. */
    public static synchronized List<String> take() {
        List<String> copy = new ArrayList<>(LINES);
        LINES.clear();
        return copy;
    }
}
