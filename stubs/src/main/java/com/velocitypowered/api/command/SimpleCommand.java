// Stand-in for the Velocity API.
package com.velocitypowered.api.command;

import java.util.List;

public interface SimpleCommand {
    void execute(Invocation invocation);

    default List<String> suggest(Invocation invocation) {
        return List.of();
    }

    record Invocation(CommandSource source, String[] arguments) {
    }
}
