package jes.ioc.entity.fal;

/**
 * Row of T30_RDEPEND_INFO: the four key columns from the key class plus ENABLE_FLAG ('Y' = the
 * dependency is checked).
 */
public class T30rdependInfo extends T30rdependInfoKey {
    /**
     * Only 'Y' means the dependency is checked.
     */
    private String enableFlag;

    public String getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(String enableFlag) {
        this.enableFlag = enableFlag;
    }
}
