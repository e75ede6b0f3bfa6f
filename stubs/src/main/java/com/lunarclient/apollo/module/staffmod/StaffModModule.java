// Stand-in for the Apollo API. The game client is not rebuilt: the module keeps the staff mods
// that each player's client has on and prints them after every change.
package com.lunarclient.apollo.module.staffmod;

import com.lunarclient.apollo.player.ApolloPlayer;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StaffModModule {

    private final Map<ApolloPlayer, Set<StaffMod>> enabled = new HashMap<>();

    public void enableStaffMods(ApolloPlayer player, List<StaffMod> mods) {
        staffMods(player).addAll(mods);
        show(player);
    }

    public void disableStaffMods(ApolloPlayer player, List<StaffMod> mods) {
        staffMods(player).removeAll(mods);
        show(player);
    }

    private Set<StaffMod> staffMods(ApolloPlayer player) {
        return this.enabled.computeIfAbsent(player, p -> EnumSet.noneOf(StaffMod.class));
    }

    private void show(ApolloPlayer player) {
        System.out.println("[Lunar Client of " + player.name() + "] staff mods on: " + staffMods(player));
    }
}
