package jes.ioc.entity.fal;

/**
 * Row of T3R_ORGAN_FLOW_REL: an organisation in a submission flow and its upper organisation
 * (null for the root). organname is the institution name joined from JES_INST.
 */
public class T3ROrganFlowRel {
	/**
	 * This is the ORGANKEY that FalSquenceProc matches against GB_ORGANKEY of report rows.
	 */
	private String organkey; //机构号

	/**
	 * Null marks the root of the flow.
	 */
	private String uporgankey; //上级机构号

	private String organname; //机构名称

	private String flowid; //流程编号

	private String ss_id; //子系统

	public String getOrgankey() {
		return organkey;
	}

	public void setOrgankey(String organkey) {
		this.organkey = organkey;
	}

	public String getUporgankey() {
		return uporgankey;
	}

	public void setUporgankey(String uporgankey) {
		this.uporgankey = uporgankey;
	}

	public String getOrganname() {
		return organname;
	}

	public void setOrganname(String organname) {
		this.organname = organname;
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public String getSs_id() {
		return ss_id;
	}

	public void setSs_id(String ss_id) {
		this.ss_id = ss_id;
	}
}
