package org.bukkit.configuration.file;

import java.util.Map;

/** Stand-in for the Bukkit API's FileConfiguration: the flat keys of a YAML file. */
public class FileConfiguration {

    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return values.get(path) instanceof Number number ? number.intValue() : 0;
    }
}
