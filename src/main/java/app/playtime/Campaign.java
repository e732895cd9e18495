package app.playtime;

import java.util.List;

/**
 * A partner app's campaign: its package name and reward levels.
 */
public class Campaign {
    public final String name;
    public final List<SortableEntry> entries;

    public Campaign(String name, List entries) {
        this.name = name;
        this.entries = entries;
    }
}
