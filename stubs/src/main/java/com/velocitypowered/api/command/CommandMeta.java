// Stand-in for the Velocity API.
package com.velocitypowered.api.command;

public record CommandMeta(String alias) {

    public record Builder(String alias) {
        public CommandMeta build() {
            return new CommandMeta(alias);
        }
    }
}
