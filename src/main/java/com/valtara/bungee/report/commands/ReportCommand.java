/*
 * Handles /report <player> <reason> for senders with report.use. It checks a per-player cooldown,
 * then looks the target up by name and confirms the report to the reporter. It then records when
 * the reporter may report again and sends the report to every online player with report.see.
 * Message templates come from ReportPlugin on each call.
 */
package com.valtara.bungee.report.commands;

import com.google.common.collect.Maps;
import com.valtara.bungee.report.ReportPlugin;
import com.valtara.bungee.report.utils.Utils;

import java.util.UUID;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ReportCommand extends Command {

    private final ReportPlugin plugin;
    /**
     * Static, so the map is shared by every instance; it maps each reporter's UUID to the
     * epoch-millisecond time when they may report again.
     */
    private static final ConcurrentMap<UUID, Long> cooldown = Maps.newConcurrentMap();

    public ReportCommand(ReportPlugin plugin) {
        super("report", "report.use");
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // At least a target name and one word of reason are needed; anything shorter gets the
        // usage message.
        if (args.length > 1) {
            // Senders that are not players, such as the console, get no reply at all.
            if (!(sender instanceof ProxiedPlayer)) {
                return;
            }
            ProxiedPlayer proxiedPlayer = (ProxiedPlayer) sender;
            // A player with no entry defaults to 0, which is always in the past, so they are not
            // on cooldown.
            if (getCooldown().getOrDefault(proxiedPlayer.getUniqueId(), 0L) > System.currentTimeMillis()) {
                proxiedPlayer.sendMessage(new TextComponent(Utils.toColor(plugin.getReportCooldownMessage()
                        .replace("{0}", String.valueOf(this.getSeconds(proxiedPlayer.getUniqueId()))))));
                return;
            }
            ProxiedPlayer target = ProxyServer.getInstance().getPlayer(args[0]);
            String message = Utils.getMessage(args, 1);
            // An offline target returns before the cooldown is set, so a mistyped name costs the
            // reporter nothing.
            if (target == null) {
                proxiedPlayer.sendMessage(new TextComponent(Utils.toColor(plugin.getOfflineMessage()
                        .replace("{0}", args[0]))));
                return;
            }
            proxiedPlayer.sendMessage(new TextComponent(Utils.toColor(plugin.getReportSubmitMessage()
                    .replace("{0}", target.getName()).replace("{1}", message))));
            // With the default cooldown of 15, the entry becomes now + 15000 ms.
            getCooldown().put(proxiedPlayer.getUniqueId(), System.currentTimeMillis() + plugin.getCooldown() * 1000);
            // {3} is the target's current server, not the reporter's.
            ProxyServer.getInstance().getPlayers().stream().filter(player -> player.hasPermission("report.see")).forEach(player -> player.sendMessage(new TextComponent(Utils.toColor(plugin.getReportMessage().replace("{0}", proxiedPlayer.getName()).replace("{1}", target.getName())
                    .replace("{2}", message).replace("{3}", target.getServer().getInfo().getName()))))
            );
        } else {
            sender.sendMessage(new TextComponent(Utils.toColor(plugin.getUsageMessage())));
        }
    }

    private static ConcurrentMap<UUID, Long> getCooldown() {
        return cooldown;
    }

    /**
     * Conversion truncates, so 14,600 ms left reports 14 seconds, and the final partial second
     * shows as 0.
     */
    private int getSeconds(UUID uuid) {
        long time = getCooldown().getOrDefault(uuid, 0L) - System.currentTimeMillis();
        return (int) TimeUnit.MILLISECONDS.toSeconds(time);
    }
}
