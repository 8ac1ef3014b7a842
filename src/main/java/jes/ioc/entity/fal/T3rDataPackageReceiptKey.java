/*
 * Holds a batch number and an attachinfo string as a two-part key; with no equals or hashCode
 * overrides, instances compare by identity in collections.
 */
package jes.ioc.entity.fal;

public class T3rDataPackageReceiptKey {
    private String packagenum;

    private String attachinfo;

    public String getPackagenum() {
        return packagenum;
    }

    public void setPackagenum(String packagenum) {
        this.packagenum = packagenum;
    }

    public String getAttachinfo() {
        return attachinfo;
    }

    public void setAttachinfo(String attachinfo) {
        this.attachinfo = attachinfo;
    }
}
