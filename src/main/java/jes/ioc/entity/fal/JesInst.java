package jes.ioc.entity.fal;

/**
 * Institution row of JES_INST as selected for the organisation tree; the property names equal
 * the column names, so the rows map without a result map.
 */
public class JesInst {
	/**
	 * Field names keep the column spelling with underscores; renaming them breaks the mapping
	 * without a result map.
	 */
	private String inst_id; //机构号

	private String inst_name; //机构名称

	private String parent_inst_id; //上级机构号

	public String getInst_id() {
		return inst_id;
	}

	public void setInst_id(String inst_id) {
		this.inst_id = inst_id;
	}

	public String getInst_name() {
		return inst_name;
	}

	public void setInst_name(String inst_name) {
		this.inst_name = inst_name;
	}

	public String getParent_inst_id() {
		return parent_inst_id;
	}

	public void setParent_inst_id(String parent_inst_id) {
		this.parent_inst_id = parent_inst_id;
	}
}
