package com.valtara.bungee.report.utils;

import java.util.Arrays;

import net.md_5.bungee.api.ChatColor;

/**
 * Text helpers for the messages that /report sends.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Turns '&' colour codes into the codes the game shows as colours.
     */
    public static String toColor(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * The words from index start on, joined by single spaces.
     */
    public static String getMessage(String[] args, int start) {
        // Words from start on, e.g. {"Bob","hacking","in","pvp"} with start 1 gives "hacking in
        // pvp"; start equal to the length gives "".
        return String.join(" ", Arrays.copyOfRange(args, start, args.length));
    }
}
