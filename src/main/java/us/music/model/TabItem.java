package us.music.model;

/**
 * A tab of the main screen and whether it is shown.
 */
public class TabItem {

    private final String name;
    private boolean enabled;

    public TabItem(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
