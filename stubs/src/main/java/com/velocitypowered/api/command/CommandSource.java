// Stand-in for the Velocity API.
package com.velocitypowered.api.command;

public interface CommandSource {
    void sendPlainMessage(String message);

    boolean hasPermission(String permission);
}
