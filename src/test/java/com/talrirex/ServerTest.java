package com.talrirex;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/**
 * Starts the stand-in server with CCM loaded from plugin.yml and a config.yml the test writes.
 */
abstract class ServerTest {

    @TempDir
    File dataFolder;

    CCM start(String config) throws Exception {
        StandInServer.reset();
        return load(config);
    }

    /** Loads CCM on the running server, after what the test registered there. */
    CCM load(String config) throws Exception {
        Files.writeString(new File(dataFolder, "config.yml").toPath(), "festive-formats:\n  enabled: false\n" + config);
        CCM plugin = (CCM) StandInServer.load(dataFolder);
        out();
        return plugin;
    }

    /** What was printed since the last call. */
    static List<String> out() {
        return StandInServer.drain();
    }
}
