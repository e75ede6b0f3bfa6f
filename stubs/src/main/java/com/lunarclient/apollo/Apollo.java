// Stand-in for the Apollo API.
package com.lunarclient.apollo;

import com.lunarclient.apollo.module.ModuleManager;
import com.lunarclient.apollo.player.PlayerManager;

import java.util.List;

public final class Apollo {

    private static ModuleManager moduleManager;
    private static PlayerManager playerManager;

    private Apollo() {
    }

    // Called by the stand-in proxy at its start: a fresh Apollo with these modules and no players.
    public static void install(Object... modules) {
        moduleManager = new ModuleManager(List.of(modules));
        playerManager = new PlayerManager();
    }

    public static ModuleManager getModuleManager() {
        return moduleManager;
    }

    public static PlayerManager getPlayerManager() {
        return playerManager;
    }
}
