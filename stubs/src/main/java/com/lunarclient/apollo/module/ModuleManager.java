// Stand-in for the Apollo API.
package com.lunarclient.apollo.module;

import java.util.List;

public record ModuleManager(List<Object> modules) {

    // Null when no such module is installed.
    public <T> T getModule(Class<T> type) {
        return this.modules.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }
}
