/*
 * Has the same two String fields as T3rDataPackageReceiptKey but shares no type with it, so one
 * cannot be passed where the other is expected.
 */
package jes.ioc.entity.fal;

public class T3rDataPackageXML {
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
