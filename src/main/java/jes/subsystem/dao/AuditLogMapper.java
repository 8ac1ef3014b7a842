package jes.subsystem.dao;

import jes.pub.entity.AuditLog;

import org.apache.ibatis.annotations.Insert;

/**
 * MyBatis mapper for the audit log table JES_AUDIT_LOG.
 */
public interface AuditLogMapper {
    /**
     * All seven columns are always bound, nulls included. jdbcType=VARCHAR lets a null property be
     * bound; operDateTime is stored as text too.
     */
    @Insert({
        "insert into JES_AUDIT_LOG (SS_ID, OPER_TYPE, ",
        "OPER_OBJECT, OPER_OBJECT_KEY, ",
        "OPER_CONTENT, OPER_USER, ",
        "OPER_DATE_TIME)",
        "values (#{ssId,jdbcType=VARCHAR}, #{operType,jdbcType=VARCHAR}, ",
        "#{operObject,jdbcType=VARCHAR}, #{operObjectKey,jdbcType=VARCHAR}, ",
        "#{operContent,jdbcType=VARCHAR}, #{operUser,jdbcType=VARCHAR}, ",
        "#{operDateTime,jdbcType=VARCHAR})"
    })
    int insert(AuditLog record);

    /**
     * Inserts only the non-null properties; the SQL is in mapper/jes/subsystem/dao/AuditLogMapper.xml.
     */
    int insertSelective(AuditLog record);
}
