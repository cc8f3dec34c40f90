/*
 * Integration tests that copy the built Report.jar into a new temporary plugins folder, optionally
 * write its config.yml, and start a StandInProxy with three players. Each test runs command lines
 * through the proxy and compares the recorded "Name: text" messages, and some also read config.yml
 * back from disk. start stores the config path in a field that config() reads, so config() only
 * works after start. assertCooldown checks the cooldown reply against a window that allows for the
 * time the two reports take.
 */
package com.valtara.bungee.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import org.junit.jupiter.api.Test;
import proxy.StandInProxy;

/**
 * Each job through the stand-in proxy, which loads the built jar from a new plugins folder.
 */
class ReportIT {

    /**
     * The reply Alice gets for reporting Bob with the default reportSubmitMessage; § is the colour
     * prefix that & codes become.
     */
    private static final String SUBMIT = "Alice: §cYou have issued a report against §7Bob §cfor: §7hacking in pvp";
    private Path config;

    private StandInProxy start(String text) throws IOException {
        Path plugins = Files.createTempDirectory("plugins");
        Files.copy(Paths.get("target/Report.jar"), plugins.resolve("Report.jar"));
        // The data folder is named Report, matching the folder FileUtil resolves; when text is
        // null no config file exists, which is the first-start case.
        config = Files.createDirectory(plugins.resolve("Report")).resolve("config.yml");
        if (text != null) {
            Files.write(config, text.getBytes("UTF-8"));
        }
        // Alice may use and see reports, Bob has no permissions, and Carol only sees reports; the
        // console holds every permission.
        return new StandInProxy(plugins.toFile(), "Alice@lobby:report.use,report.see", "Bob@survival",
                "Carol@lobby:report.see");
    }

    private Configuration config() throws IOException {
        // Reads the file as it is on disk, so assertions see what the plugin saved rather than its
        // settings in memory.
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(config.toFile());
    }

    /** Reports twice; the second reply gives the whole seconds left, bounded by the time taken. */
    private void assertCooldown(StandInProxy proxy, int cooldown) {
        long start = System.currentTimeMillis();
        proxy.run("Alice report Bob hacking in pvp");
        proxy.messages.clear();
        proxy.run("Alice report Bob again");
        long elapsed = System.currentTimeMillis() - start;
        String message = String.join("\n", proxy.messages);
        // The regex deletes everything through the last §7 and everything from the next space on,
        // leaving only the number; for example "in §714 §cseconds." becomes "14".
        int seconds = Integer.parseInt(message.replaceAll(".*§7| .*", ""));
        assertEquals("Alice: §cYou can use the report function in §7" + seconds + " §cseconds.", message);
        // The lower bound allows the whole seconds elapsed plus one for rounding; with cooldown 15
        // and 1,300 ms elapsed, 1,300 / 1000 is 1, so 13 to 15 pass.
        assertTrue(seconds <= cooldown && seconds >= cooldown - 1 - elapsed / 1000, message);
    }

    @Test
    void firstStartWritesEveryKeyWithItsDefault() throws IOException {
        start(null);
        // The assertion fixes both the set of keys a first start writes and their order.
        assertEquals(Arrays.asList("reportMessage", "reportSubmitMessage", "reportCooldownMessage", "offlineMessage",
                "usageMessage", "Cooldown"), new ArrayList<>(config().getKeys()));
        assertEquals(15, config().getInt("Cooldown"));
    }

    @Test
    void editedSettingsApplyAndMissingKeysAreWritten() throws IOException {
        // Only two keys are given; they must take effect, and the four missing keys must be
        // written with their defaults.
        StandInProxy proxy = start("reportSubmitMessage: '&aReported {0}: {1}'\nCooldown: 100\n");
        proxy.run("Alice report Bob hacking in pvp");
        // {0} takes the reported name and {1} the reason.
        assertEquals("Alice: §aReported Bob: hacking in pvp", proxy.messages.get(0));
        assertCooldown(proxy, 100);
        assertEquals("&7/report <player> <reason>", config().getString("usageMessage"));
    }

    @Test
    void malformedConfigLeavesDefaultsAndFile() throws IOException {
        // The unclosed bracket makes this YAML fail to parse; the test expects default settings,
        // including the 15-second cooldown, and the file left exactly as written.
        String malformed = "reportSubmitMessage: [unclosed\nCooldown: 100\n";
        StandInProxy proxy = start(malformed);
        proxy.run("Alice report Bob hacking in pvp");
        assertEquals(SUBMIT, proxy.messages.get(0));
        assertCooldown(proxy, 15);
        assertEquals(malformed, new String(Files.readAllBytes(config), "UTF-8"));
    }

    @Test
    void reportReachesReporterAndStaffThenCooldownStarts() throws IOException {
        StandInProxy proxy = start(null);
        proxy.run("Alice report Bob hacking in pvp");
        String notice = ": §7Alice §chas reported §7Bob §cfor §7hacking in pvp§c. Server: §7survival";
        // Both holders of report.see get the staff notice in player order; Bob, the reported
        // player, gets nothing, and the server named is Bob's.
        assertEquals(Arrays.asList(SUBMIT, "Alice" + notice, "Carol" + notice), proxy.messages);
        assertCooldown(proxy, 15);
    }

    @Test
    void guards() throws IOException {
        StandInProxy proxy = start(null);
        proxy.run("Alice report Bob");
        proxy.run("CONSOLE report");
        // A full report from the console adds no message to the list.
        proxy.run("CONSOLE report Bob hacking in pvp");
        // Bob lacks report.use, so the expected reply is the proxy's own permission message rather
        // than one from the plugin.
        proxy.run("Bob report Alice hacking");
        proxy.run("Alice report Zed hacking");
        // The offline name used up no cooldown.
        proxy.run("Alice report Bob hacking in pvp");
        // Only the first five messages are compared, which leaves out the staff notices after the
        // final report.
        assertEquals(Arrays.asList("Alice: §7/report <player> <reason>", "CONSOLE: §7/report <player> <reason>",
                "Bob: §cYou do not have permission to execute this command!", "Alice: §7Zed §cisn't online.", SUBMIT),
                proxy.messages.subList(0, 5));
    }
}
