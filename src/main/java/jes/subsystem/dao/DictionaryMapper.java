package jes.subsystem.dao;

import java.util.List;

import jes.tools.Entry;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * MyBatis mapper for the data dictionary JES_DICTIONARY.
 */
public interface DictionaryMapper {
    /**
     * Entries of one dictionary type (DICT_KEY as key, DICT_VALUE as value) in DICT_KEY order;
     * "BaseResultMap" is in mapper/jes/subsystem/dao/DictionaryMapper.xml.
     */
    @Select({
        "select",
        "DICT_KEY, DICT_VALUE",
        "from JES_DICTIONARY",
        "where DICT_TYPE = #{dictType,jdbcType=VARCHAR}",
        "order by DICT_KEY"
    })
    @ResultMap("BaseResultMap")
    List<Entry<String, String>> selectByType(String dictType);
}
