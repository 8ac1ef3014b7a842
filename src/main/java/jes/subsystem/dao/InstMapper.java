package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.Inst;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * MyBatis mapper for the institution table JES_INST.
 */
public interface InstMapper {
    /**
     * All institutions; "BaseResultMap" is in mapper/jes/subsystem/dao/InstMapper.xml.
     */
    @Select({
        "select",
        "INST_ID, INST_NAME, PARENT_INST_ID, PBOC_INST_CODE, INST_REGION",
        "from JES_INST"
    })
    @ResultMap("BaseResultMap")
    List<Inst> selectAll();
}
