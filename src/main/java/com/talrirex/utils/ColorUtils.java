package com.talrirex.utils;

import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Utilidades de color: códigos &, hex &#RRGGBB y MiniMessage
 */
public final class ColorUtils {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final Pattern CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");
    private static final Pattern SECTION_HEX = Pattern.compile("§x((?:§[0-9a-fA-F]){6})");
    private static final Pattern SECTION_CODE = Pattern.compile("§([0-9a-fk-orA-FK-OR])");
    private static final Pattern STRIP = Pattern.compile("§[0-9a-fk-orx]", Pattern.CASE_INSENSITIVE);

    // MiniMessage tags in the order of the legacy codes 0-9, a-f, k-o and r
    private static final String CODES = "0123456789abcdefklmnor";
    private static final String[] TAGS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red",
            "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple",
            "yellow", "white", "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"};

    // Reads hex in the §x§R§R§G§G§B§B form that translate writes
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character('§').hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    private ColorUtils() {}

    /**
     * &0-9a-fk-or to § codes, and &#RRGGBB to §x§R§R§G§G§B§B.
     */
    public static String translate(String text) {
        String hex = HEX.matcher(text).replaceAll(m -> "§x" + m.group(1).replaceAll("(.)", "§$1"));
        return CODE.matcher(hex).replaceAll("§$1");
    }

    public static Component parseLegacy(String text) {
        return LEGACY.deserialize(translate(text));
    }

    /**
     * MiniMessage rejects legacy codes, so & and § codes and hex become tags before it parses.
     */
    public static Component parse(String text, boolean miniMessage) {
        if (!miniMessage) return parseLegacy(text);
        String tagged = SECTION_HEX.matcher(translate(text)).replaceAll(m -> "<#" + m.group(1).replace("§", "") + ">");
        tagged = SECTION_CODE.matcher(tagged).replaceAll(m -> "<" + TAGS[CODES.indexOf(m.group(1).toLowerCase())] + ">");
        return MiniMessage.miniMessage().deserialize(tagged);
    }

    /**
     * Strips again while codes remain, so a code split by another ("&&cc") doesn't join up.
     */
    public static String strip(String text) {
        String stripped = STRIP.matcher(translate(text)).replaceAll("");
        return stripped.equals(text) ? stripped : strip(stripped);
    }
}
