/*
 * Integration tests that load CCM on StandInServer through ServerTest.start, join players with
 * chosen permissions, send chat or commands, and check the lines printed since the last out()
 * call. Each printed line is prefixed with the receiver's name in brackets. They cover group
 * format choice, the festive format under a mocked date, /ccm format, and the permission check on
 * /ccm reload.
 */
package com.talrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import org.bukkit.Bukkit;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import standin.StandInServer;

class CCMTest extends ServerTest {

    /**
     * vip is listed before admin, and a player holding both permissions is expected to get the
     * [VIP] format.
     */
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

        StandInServer.chat(steve, "hi");
        List<String> lines = out();
        assertTrue(lines.containsAll(List.of("[Steve] [VIP] Steve > hi", "[Alex] [VIP] Steve > hi", "[CONSOLE] [VIP] Steve > hi")), lines.toString());

        // Alex has no group permission, so the plain chat-format applies.
        StandInServer.chat(alex, "yo");
        assertTrue(out().contains("[Steve] Alex > yo"));
    }

    @Test
    void festiveFormatWinsOverTheGroupFormatOnItsDaysUnlessDisabled() throws Exception {
        LocalDate halloween = LocalDate.of(2026, 10, 31);
        // CALLS_REAL_METHODS keeps LocalDate.of and the rest real and only stubs now(); the stub
        // ends with the try block.
        try (MockedStatic<LocalDate> date = mockStatic(LocalDate.class, CALLS_REAL_METHODS)) {
            date.when(LocalDate::now).thenReturn(halloween);
            // ServerTest writes festive-formats enabled false ahead of every config, so the test
            // expects this later key to win.
            start(FORMATS + "festive-formats:\n  enabled: true\n");
            StandInServer.chat(StandInServer.join("Steve", "ccm.group.vip"), "hi");
            // Index 0 is the console log line, printed before the viewers' lines.
            assertTrue(out().get(1).contains("🎃"));

            start(FORMATS);
            StandInServer.chat(StandInServer.join("Steve", "ccm.group.vip"), "hi");
            assertEquals("[Steve] [VIP] Steve > hi", out().get(1));
        }
    }

    @Test
    void formatChoosesASavedFormatOverTheGroupFormatAndKeepsItOnAnUnknownName() throws Exception {
        start(FORMATS + "saved-formats:\n  vip: \"*%player%* %message%\"\n  plain: \"%player%: %message%\"\n");
        // cmm.bypass.spam lets the quick run of lines past anti-spam.
        Player steve = StandInServer.join("Steve", "ccm.group.admin", "cmm.bypass.spam");

        StandInServer.chat(steve, "/ccm format");
        // No messages are configured, so each reply is expected to end in its message key.
        assertTrue(out().get(0).endsWith("format-list"));
        // Upper case still matches the saved vip; the unknown nope then leaves that choice in
        // place.
        StandInServer.chat(steve, "/ccm format VIP");
        StandInServer.chat(steve, "/ccm format nope");
        assertTrue(out().get(1).endsWith("format-not-found"));
        StandInServer.chat(steve, "hi");
        assertTrue(out().contains("[Steve] *Steve* hi"));
    }

    @Test
    void reloadReadsTheConfigAgainOnlyForSendersWithThePermission() throws Exception {
        start("chat-format: \"old %message%\"\n");
        Player steve = StandInServer.join("Steve", "cmm.bypass.spam");
        Files.writeString(new File(dataFolder, "config.yml").toPath(), "chat-format: \"new %message%\"\n");

        StandInServer.chat(steve, "/ccm reload");
        StandInServer.chat(steve, "one");
        List<String> lines = out();
        assertTrue(lines.get(0).endsWith("no-permission"));
        assertTrue(lines.contains("[Steve] old one"));

        // The console sender holds every permission.
        StandInServer.command(Bukkit.getConsoleSender(), "ccm reload");
        StandInServer.chat(steve, "two");
        lines = out();
        assertTrue(lines.get(0).endsWith("reload"));
        assertTrue(lines.contains("[Steve] new two"), lines.toString());
    }
}
