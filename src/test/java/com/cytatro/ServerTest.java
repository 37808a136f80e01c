package com.cytatro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Output;
import standin.StandinServer;

/**
 * Starts the stand-in server in a fresh folder with the plugin from the classpath, and drives it
 * with console lines. The update checker is off unless a test's config turns it on.
 */
public abstract class ServerTest {

    @TempDir
    protected Path dir;
    protected StandinServer server;
    protected CytaTro plugin;

    /** Writes plugins/CytaTro/&lt;name&gt; before the server starts. */
    protected void file(String name, String yaml) throws IOException {
        Path path = dir.resolve("plugins/CytaTro").resolve(name);
        Files.createDirectories(path.getParent());
        Files.writeString(path, yaml);
    }

    protected Path dataFile(String name) { return dir.resolve("plugins/CytaTro").resolve(name); }

    /** Starts with config.yml holding configYaml plus the update checker turned off. */
    protected List<String> start(String configYaml) throws Exception { return start(configYaml, false); }

    protected List<String> start(String configYaml, boolean papi) throws Exception {
        if (!Files.exists(dataFile("config.yml")))
            file("config.yml", "update-checker:\n  enabled: false\n" + configYaml);
        Output.take();
        server = new StandinServer(dir.toFile(), papi);
        plugin = (CytaTro) server.load(getClass().getClassLoader());
        return Output.take();
    }

    /** An enabled cuboid arena from -10 60 -10 to 10 80 10, lobby at 0 64 0, plus extra keys. */
    protected void arena(String id, String extraYaml) throws IOException {
        String loc = "{world: world, x: %s, y: %s, z: %s}";
        file("arenas.yml", "arenas:\n  " + id + ":\n    enabled: true\n    shape: CUBOID\n"
                + "    lobby-point: " + String.format(loc, 0, 64, 0) + "\n"
                + "    pos1: " + String.format(loc, -10, 60, -10) + "\n"
                + "    pos2: " + String.format(loc, 10, 80, 10) + "\n"
                + extraYaml.indent(4));
    }

    /** Runs console lines and gives back what the server printed, colour codes removed. */
    protected String run(String... lines) throws InterruptedException {
        for (String line : lines) server.console(line);
        return String.join("\n", Output.take()).replaceAll("§.", "");
    }

    protected static void assertHas(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), "Expected \"" + part + "\" in:\n" + output);
    }

    protected static void assertLacks(String output, String... parts) {
        for (String part : parts) assertTrue(!output.contains(part), "Did not expect \"" + part + "\" in:\n" + output);
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.shutdown();
        Output.take();
    }
}
