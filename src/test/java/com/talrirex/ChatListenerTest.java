/*
 * Tests what happens to a chat line: colour codes and MiniMessage tags by permission, the
 * anti-spam cooldown and repeat check, length limits, mentions with their sound, action bar and
 * cooldown, and the stripped console log. Each test starts a fresh server with its own config and
 * reads the printed lines in order.
 */
package com.talrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.StandInServer.chat;
import static standin.StandInServer.join;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ChatListenerTest extends ServerTest {

    /**
     * Bare message format with the console log off, so a line prints once per viewer, e.g.
     * ["[Steve] hi", "[CONSOLE] hi"].
     */
    private static final String PLAIN = "chat-format: \"%message%\"\nmoderation:\n  log-to-console: false\n";

    @Test
    void coloursApplyWithThePermissionAndTagsShowAsTypedWithout() throws Exception {
        start(PLAIN);
        chat(join("Steve", "cmm.color"), "&cred <bold>b");
        chat(join("Alex"), "&c<bold>b");
        List<String> lines = out();
        assertTrue(lines.contains("[CONSOLE] <red>red <bold>b"), lines.toString());
        // Without cmm.color the & code is dropped and the tag is escaped, so it shows as typed.
        assertTrue(lines.contains("[CONSOLE] \\<bold>b"), lines.toString());

        start(PLAIN + "colors:\n  minimessage-enabled: false\n");
        chat(join("Steve", "cmm.color"), "&cred <bold>b");
        // With MiniMessage off, & codes still apply for the permitted player, but tags are
        // escaped.
        assertEquals("[CONSOLE] <red>red \\<bold>b", out().get(1));
        chat(join("Alex"), "&cred");
        // Steve is still online, so the console line is third.
        assertEquals("[CONSOLE] red", out().get(2));
    }

    @Test
    void antiSpamCancelsLinesInsideTheCooldownAndNearDuplicates() throws Exception {
        start(PLAIN + "anti-spam:\n  cooldown: 60\n  messages:\n    cooldown: \"wait %seconds%\"\n");
        Player steve = join("Steve");
        chat(steve, "one");
        out();
        chat(steve, "two");
        // Only the sender is told; no time passed, so all 60 seconds are reported.
        assertEquals(List.of("[Steve] wait 60"), out());

        start(PLAIN + "anti-spam:\n  cooldown: 0\n");
        steve = join("Steve");
        Player alex = join("Alex", "cmm.bypass.spam");
        chat(steve, "hello");
        chat(steve, "hallo");
        // hallo passes after hello, but HALLO, the same line in other case, is cancelled as a
        // duplicate.
        chat(steve, "HALLO");
        chat(alex, "same");
        chat(alex, "same");
        assertEquals(List.of("[Steve] hello", "[Alex] hello", "[CONSOLE] hello", "[Steve] hallo", "[Alex] hallo",
                "[CONSOLE] hallo", "[Steve] duplicate", "[Steve] same", "[Alex] same", "[CONSOLE] same",
                "[Steve] same", "[Alex] same", "[CONSOLE] same"), out());
    }

    @Test
    void lengthLimitsCancelShortAndLongLinesUnlessTheMaxIsZero() throws Exception {
        start(PLAIN + "anti-spam:\n  enabled: false\n  min-length: 3\n  max-length: 5\n");
        Player steve = join("Steve");
        // Length 2 is below 3 and length 6 above 5; both are refused even with anti-spam disabled.
        chat(steve, "ab");
        chat(steve, "abcdef");
        assertEquals(List.of("[Steve] too-short", "[Steve] too-long"), out());

        start(PLAIN + "anti-spam:\n  max-length: 0\n");
        chat(join("Steve"), "a long line of chat");
        assertEquals(List.of("[Steve] a long line of chat", "[CONSOLE] a long line of chat"), out());
    }

    @Test
    void mentionsOfOnlinePlayersAreFormattedWithSoundAndActionBar() throws Exception {
        start(PLAIN + "mentions:\n  format: \"[@%player%]\"\n  actionbar: \"by %player%\"\n");
        Player steve = join("Steve");
        join("Alex");
        // @alex matches Alex in any case and is rewritten with his name; Nobody is offline, so it
        // stays as typed.
        chat(steve, "hi @alex and @Nobody");
        List<String> lines = out();
        // Alex's sound and action bar come before the chat lines; only the first three lines are
        // checked.
        assertEquals(List.of("[Alex] sound: ENTITY_EXPERIENCE_ORB_PICKUP 1.0 1.5", "[Alex] action bar: by Steve",
                "[Steve] hi [@Alex] and @Nobody"), lines.subList(0, 3));
    }

    @Test
    void mentionsNeedThePermissionAndRespectTheCooldownWhenRequired() throws Exception {
        start(PLAIN + "mentions:\n  format: \"[@%player%]\"\n  sound: NOPE\n  require-permission: true\n  cooldown: 60\n");
        Player steve = join("Steve");
        Player alex = join("Alex", "cmm.mention");
        chat(steve, "@Alex");
        // Steve lacks cmm.mention, so his mention is left as typed.
        assertEquals("[Steve] @Alex", out().get(0));

        chat(alex, "@Steve @Steve");
        List<String> lines = out();
        assertTrue(lines.get(0).startsWith("[CCM] WARNING: Sonido inválido"));
        // The second @Steve falls inside the 60 second cooldown, so it stays plain and Alex gets
        // the cooldown message.
        assertTrue(lines.get(1).startsWith("[Alex] ") && lines.get(1).endsWith("mention-cooldown"));
        assertEquals("[Steve] [@Steve] @Steve", lines.get(2));
    }

    @Test
    void consoleLogShowsTheLineWithColourCodesStripped() throws Exception {
        start("moderation:\n  log-format: \"%player%@%world%: %message%\"\n");
        chat(join("Steve", "cmm.color"), "&c&lhi");
        // Colour codes are stripped from the log line, which prints before the viewers' lines.
        assertEquals("[CONSOLE] Steve@world: hi", out().get(0));

        start(PLAIN);
        chat(join("Steve"), "hi");
        assertEquals(List.of("[Steve] hi", "[CONSOLE] hi"), out());
    }
}
