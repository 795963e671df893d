package com.talrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class CCMTest extends ServerTest {

    private static final String FORMATS = """
            chat-format: "%player% > %message%"
            group-formats:
              vip:
                permission: ccm.group.vip
                format: "[VIP] %player% > %message%"
              admin:
                permission: ccm.group.admin
                format: "[Admin] %player% > %message%"
            """;

    @Test
    void startsAndRendersTheFirstGroupFormatOrTheDefaultForEveryViewer() throws Exception {
        start(FORMATS);
        Player steve = StandInServer.join("Steve", "ccm.group.admin", "ccm.group.vip");
        Player alex = StandInServer.join("Alex");
        out();

        StandInServer.chat(steve, "hi");
        List<String> lines = out();
        assertTrue(lines.containsAll(List.of("[Steve] [VIP] Steve > hi", "[Alex] [VIP] Steve > hi", "[CONSOLE] [VIP] Steve > hi")), lines.toString());

        StandInServer.chat(alex, "yo");
        assertTrue(out().contains("[Steve] Alex > yo"));
    }
}
