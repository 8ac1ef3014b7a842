/*
 * Carries one row of transfer settings: where files are uploaded, where feedback and error files
 * go, how the connection is made, and when automatic downloads run. Every member is a private
 * String with a matching getter and setter and no other logic, so any conversion to numbers, times
 * or on/off flags happens outside this class.
 */
package jes.ioc.entity.fal;

/**
 * Connection and file-path settings for one reporting institution, keyed by
 * objcode and ss_id. Port and intervals are kept as Strings and must be parsed by the caller.
 */
public class MtsSetting {
    private String objcode; //报送机构标识

    private String ipaddress; //FTP服务器地址IP

    private String port; //端口号

    private String sendpath; //文件上传路径

    private String feedbackpath; //文件反馈路径

    private String errorfilespath; //错误日志文件路径

    /**
     * Like historysend_isuse and autodotime_isuse, this switch is a String, so null or any other
     * text is stored exactly as given; which values count as on is decided by whoever reads it.
     */
    private String errorfilespath_isuse; //1:启用 2：不启用 可空

    private String historysend; //历史文件上传路径

    private String historysend_isuse; //1:启用 2：不启用 可空

    /**
     * Free text; nothing here limits it to the two connection kinds named in the comment, so code
     * that branches on it must cope with other values.
     */
    private String conntype; //连接方式（FTP/前置机）

    /**
     * Has no comment describing its values, and nothing here ties it to conntype or checks it.
     */
    private String connmodule;

    private String connusername; //用户名

    private String connpass; //密码

    /**
     * Stored as text; if parsed with Integer.parseInt, "30" gives 30 seconds, while "" or "30s"
     * throws NumberFormatException, so the reader must decide how to handle such values.
     */
    private String autodotime; //文件下载时间间隔（秒）

    private String autodotime_isuse; //1:启用 2：不启用 可空

    /**
     * The start and end of the download window are separate Strings with no format check and no
     * check that the start comes before the end.
     */
    private String autodo_s_dt; //文件下载开始时间

    private String autodo_e_dt; //文件下载结束时间

    private String file_path; //文件存放路径(接收到的报文)

    /**
     * Plain String; comparing two settings by system code needs equals, since == on Strings tests
     * identity.
     */
    private String ss_id; //系统代码

    public String getObjcode() {
        return objcode;
    }

    public void setObjcode(String objcode) {
        this.objcode = objcode;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSendpath() {
        return sendpath;
    }

    public void setSendpath(String sendpath) {
        this.sendpath = sendpath;
    }

    public String getFeedbackpath() {
        return feedbackpath;
    }

    public void setFeedbackpath(String feedbackpath) {
        this.feedbackpath = feedbackpath;
    }

    public String getErrorfilespath() {
        return errorfilespath;
    }

    public void setErrorfilespath(String errorfilespath) {
        this.errorfilespath = errorfilespath;
    }

    public String getErrorfilespath_isuse() {
        return errorfilespath_isuse;
    }

    public void setErrorfilespath_isuse(String errorfilespath_isuse) {
        this.errorfilespath_isuse = errorfilespath_isuse;
    }

    public String getHistorysend() {
        return historysend;
    }

    public void setHistorysend(String historysend) {
        this.historysend = historysend;
    }

    public String getHistorysend_isuse() {
        return historysend_isuse;
    }

    public void setHistorysend_isuse(String historysend_isuse) {
        this.historysend_isuse = historysend_isuse;
    }

    public String getConntype() {
        return conntype;
    }

    public void setConntype(String conntype) {
        this.conntype = conntype;
    }

    public String getConnmodule() {
        return connmodule;
    }

    public void setConnmodule(String connmodule) {
        this.connmodule = connmodule;
    }

    public String getConnusername() {
        return connusername;
    }

    public void setConnusername(String connusername) {
        this.connusername = connusername;
    }

    public String getConnpass() {
        return connpass;
    }

    public void setConnpass(String connpass) {
        this.connpass = connpass;
    }

    public String getAutodotime() {
        return autodotime;
    }

    public void setAutodotime(String autodotime) {
        this.autodotime = autodotime;
    }

    public String getAutodotime_isuse() {
        return autodotime_isuse;
    }

    public void setAutodotime_isuse(String autodotime_isuse) {
        this.autodotime_isuse = autodotime_isuse;
    }

    public String getAutodo_s_dt() {
        return autodo_s_dt;
    }

    public void setAutodo_s_dt(String autodo_s_dt) {
        this.autodo_s_dt = autodo_s_dt;
    }

    public String getAutodo_e_dt() {
        return autodo_e_dt;
    }

    public void setAutodo_e_dt(String autodo_e_dt) {
        this.autodo_e_dt = autodo_e_dt;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getSs_id() {
        return ss_id;
    }

    public void setSs_id(String ss_id) {
        this.ss_id = ss_id;
    }
}
