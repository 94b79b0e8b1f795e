package idn.dewa.wlb2c.betcoin.enumCol;

/**
 * The pages that the menu opens; toString() gives the path that BrowseActivity.updateWebview
 * puts on the current host.
 */
public enum BottomNaviItem {
    EMPTY(""),
    NOTIFICATION("/notification"),
    SETTING("/setting"),
    DEPOSIT("/deposit");

    private final String path;

    BottomNaviItem(String path) {
        this.path = path;
    }

    /**
     * toString gives the path, so use name() to get the constant's name. CURRENT_PAGE holds this
     * path, for example "/setting".
     */
    @Override
    public String toString() {
        return path;
    }
}
