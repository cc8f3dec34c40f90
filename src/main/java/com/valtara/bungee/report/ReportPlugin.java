/*
 * Registers the report command and loads its chat templates and cooldown from config.yml, keeping
 * the built-in values below as defaults. The command is registered before defaults() runs.
 * ReportCommand calls the getters on every use, so values read from the file still take effect.
 * Templates hold numbered placeholders such as {0} that ReportCommand replaces with player names,
 * the reason, the remaining seconds or the server name.
 */
package com.valtara.bungee.report;

import com.valtara.bungee.report.commands.ReportCommand;
import com.valtara.bungee.report.utils.FileUtil;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;

public final class ReportPlugin extends Plugin {

    /**
     * Seconds a player must wait between reports; ReportCommand multiplies it by 1000 to set the
     * expiry time in milliseconds.
     */
    private int cooldown = 15;
    /**
     * Sent to staff: {0} reporter, {1} target, {2} reason, {3} the server the target is on.
     */
    private String reportMessage = "&7{0} &chas reported &7{1} &cfor &7{2}&c. Server: &7{3}";
    private String reportSubmitMessage = "&cYou have issued a report against &7{0} &cfor: &7{1}";
    private String reportCooldownMessage = "&cYou can use the report function in &7{0} &cseconds.";
    private String offlineMessage = "&7{0} &cisn't online.";
    private String usageMessage = "&7/report <player> <reason>";

    @Override
    public final void onEnable() {
        getProxy().getPluginManager().registerCommand(this, new ReportCommand(this));
        defaults();
    }

    /**
     * For each key, a missing value is written into the configuration from the field's default,
     * while a present value overrides the field; saving at the end stores any defaults that were
     * added.
     */
    private void defaults() {
        if (!this.getDataFolder().exists()) {
            getDataFolder().mkdir();
        }
        Configuration configuration = FileUtil.getConfiguration("config.yml");
        // If FileUtil returns no configuration, every field keeps its built-in value and nothing
        // is saved.
        if (configuration == null) {
            return;
        }
        if (configuration.get("reportMessage") == null) {
            configuration.set("reportMessage", reportMessage);
        } else {
            reportMessage = configuration.getString("reportMessage");
        }
        if (configuration.get("reportSubmitMessage") == null) {
            configuration.set("reportSubmitMessage", reportSubmitMessage);
        } else {
            reportSubmitMessage = configuration.getString("reportSubmitMessage");
        }
        if (configuration.get("reportCooldownMessage") == null) {
            configuration.set("reportCooldownMessage", reportCooldownMessage);
        } else {
            reportCooldownMessage = configuration.getString("reportCooldownMessage");
        }
        if (configuration.get("offlineMessage") == null) {
            configuration.set("offlineMessage", offlineMessage);
        } else {
            offlineMessage = configuration.getString("offlineMessage");
        }
        if (configuration.get("usageMessage") == null) {
            configuration.set("usageMessage", usageMessage);
        } else {
            usageMessage = configuration.getString("usageMessage");
        }
        // This key is "Cooldown", with a capital C, unlike the message keys above.
        if (configuration.get("Cooldown") == null) {
            configuration.set("Cooldown", cooldown);
        } else {
            cooldown = configuration.getInt("Cooldown");
        }
        FileUtil.save(configuration, "config.yml");
    }

    public int getCooldown() {
        return cooldown;
    }

    public String getReportMessage() {
        return reportMessage;
    }

    public String getReportSubmitMessage() {
        return reportSubmitMessage;
    }

    public String getReportCooldownMessage() {
        return reportCooldownMessage;
    }

    public String getOfflineMessage() {
        return offlineMessage;
    }

    public String getUsageMessage() {
        return usageMessage;
    }
}
