/*
 * Carries one reporting institution's registration details: its codes and name, the business
 * attributes that classify it (each with a matching *value field), and its address and location.
 * It also holds create and modify audit fields, the organkey and a flowid. All state is in Strings
 * with getters and setters, and toString renders every field except flowid.
 */
package jes.ioc.entity.fal;

public class T3ROrganSubmit {
    private String objcode; //银行代码

    private String objcode_name; //银行名称

    /**
     * licensetype, tradecode, economytype and objcodetype each have a separate *value field
     * further down. The class keeps both halves and never derives one from the other, so a caller
     * that changes one must update its partner.
     */
    private String licensetype; //经营范围

    private String licensecode; //许可证号

    private String bankcode; //法人金融机构编码

    private String tradecode; //所属金融业编码

    private String economytype; //经济类型 

    private String objcodetype; //法人机构类型

    private String locationaddress; //机构地址

    /**
     * Longitude and latitude share one String, so the separator between them is whatever the
     * caller used; nothing here splits or validates the pair.
     */
    private String addresssite; //经度和纬度

    /**
     * createdate and modifydate are text, not date types, and are never filled automatically;
     * creator and modifier likewise hold only what callers set.
     */
    private String createdate; //创建日期

    private String creator; //创建者

    private String modifydate; //修改日期

    private String modifier; //修改者

    private String remark; //备注

    private String licensetypevalue; //经营范围值

    private String tradecodevalue; //所属金融业值

    private String economytypevalue; //经济类型值

    private String objcodetypevalue; //机构类型值

    /**
     * Unlike the other fields, this one is public, so it can be read or changed directly as well
     * as through getOrgankey and setOrgankey.
     */
    public String organkey; //机构ID
    
    private String flowid; //流程ID

    public String getObjcode() {
        return objcode;
    }

    public void setObjcode(String objcode) {
        this.objcode = objcode;
    }

    public String getObjcode_name() {
        return objcode_name;
    }

    public void setObjcode_name(String objcode_name) {
        this.objcode_name = objcode_name;
    }

    public String getLicensetype() {
        return licensetype;
    }

    public void setLicensetype(String licensetype) {
        this.licensetype = licensetype;
    }

    public String getLicensecode() {
        return licensecode;
    }

    public void setLicensecode(String licensecode) {
        this.licensecode = licensecode;
    }

    public String getBankcode() {
        return bankcode;
    }

    public void setBankcode(String bankcode) {
        this.bankcode = bankcode;
    }

    public String getTradecode() {
        return tradecode;
    }

    public void setTradecode(String tradecode) {
        this.tradecode = tradecode;
    }

    public String getEconomytype() {
        return economytype;
    }

    public void setEconomytype(String economytype) {
        this.economytype = economytype;
    }

    public String getObjcodetype() {
        return objcodetype;
    }

    public void setObjcodetype(String objcodetype) {
        this.objcodetype = objcodetype;
    }

	/**
	 * Builds the text by plain concatenation in declaration order, so null fields print as the
	 * word null; for example, a new object starts "T3ROrganSubmit [objcode=null,
	 * objcode_name=null". flowid is not included, so output from this method never shows the flow.
	 */
	@Override
	public String toString() {
		return "T3ROrganSubmit [objcode=" + objcode + ", objcode_name=" + objcode_name + ", licensetype=" + licensetype
				+ ", licensecode=" + licensecode + ", bankcode=" + bankcode + ", tradecode=" + tradecode
				+ ", economytype=" + economytype + ", objcodetype=" + objcodetype + ", locationaddress="
				+ locationaddress + ", addresssite=" + addresssite + ", createdate=" + createdate + ", creator="
				+ creator + ", modifydate=" + modifydate + ", modifier=" + modifier + ", remark=" + remark
				+ ", licensetypevalue=" + licensetypevalue + ", tradecodevalue=" + tradecodevalue
				+ ", economytypevalue=" + economytypevalue + ", objcodetypevalue=" + objcodetypevalue + ", organkey="
				+ organkey + "]";
	}

	public String getLocationaddress() {
		return locationaddress;
	}

	public void setLocationaddress(String locationaddress) {
		this.locationaddress = locationaddress;
	}

	public String getAddresssite() {
		return addresssite;
	}

	public void setAddresssite(String addresssite) {
		this.addresssite = addresssite;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getModifydate() {
		return modifydate;
	}

	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLicensetypevalue() {
		return licensetypevalue;
	}

	public void setLicensetypevalue(String licensetypevalue) {
		this.licensetypevalue = licensetypevalue;
	}

	public String getTradecodevalue() {
		return tradecodevalue;
	}

	public void setTradecodevalue(String tradecodevalue) {
		this.tradecodevalue = tradecodevalue;
	}

	public String getEconomytypevalue() {
		return economytypevalue;
	}

	public void setEconomytypevalue(String economytypevalue) {
		this.economytypevalue = economytypevalue;
	}

	public String getObjcodetypevalue() {
		return objcodetypevalue;
	}

	public void setObjcodetypevalue(String objcodetypevalue) {
		this.objcodetypevalue = objcodetypevalue;
	}

	public String getOrgankey() {
		return organkey;
	}

	public void setOrgankey(String organkey) {
		this.organkey = organkey;
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}
	
	
}
